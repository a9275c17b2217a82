/*
 * Holds which frame checks passed, copied into its own EnumSet, so later changes to the caller's
 * set do not reach it.
 */
package com.lanlazo.misnap.analyzer;

import java.util.EnumSet;
import java.util.Set;

/**
 * The checks one preview frame passed, posted on EventBus for each analyzed frame.
 */
public class AnalyzerResult {

    public enum AnalyzerFeature {
        FOUR_CORNER_CONFIDENCE,
        MIN_PADDING,
        HORIZONTAL_MINFILL,
        MAX_BRIGHTNESS,
        MIN_BRIGHTNESS
    }

    private final Set<AnalyzerFeature> passed;

    public AnalyzerResult(Set<AnalyzerFeature> passed) {
        this.passed = EnumSet.noneOf(AnalyzerFeature.class);
        this.passed.addAll(passed);
    }

    public boolean passed(AnalyzerFeature feature) {
        return passed.contains(feature);
    }

    public boolean passedAll() {
        // An EnumSet holds no duplicates, so this is true only when all five features are present.
        return passed.size() == AnalyzerFeature.values().length;
    }
}
