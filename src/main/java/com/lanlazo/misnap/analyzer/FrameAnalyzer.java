/*
 * Each analyze call finds the mean brightness, then the document geometry, and adds one feature
 * for each threshold met. It posts the result on the default EventBus and also returns it.
 */
package com.lanlazo.misnap.analyzer;

import com.lanlazo.misnap.analyzer.AnalyzerResult.AnalyzerFeature;
import com.lanlazo.misnap.config.AnalyzerSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.EnumSet;

/**
 * Judges NV21 preview frames against the AnalyzerSettings thresholds (0-1000 scales) and posts an
 * AnalyzerResult for each one. Brightness is the mean luminance; the document geometry comes from
 * DocumentGeometry.
 */
public class FrameAnalyzer {
    private final AnalyzerSettings settings;

    public FrameAnalyzer(AnalyzerSettings settings) {
        this.settings = settings;
    }

    public AnalyzerResult analyze(byte[] frame, int width, int height) {
        EnumSet<AnalyzerFeature> passed = EnumSet.noneOf(AnalyzerFeature.class);
        int brightness = brightness(frame, width, height);
        if (brightness >= settings.getBrightness())
            passed.add(AnalyzerFeature.MIN_BRIGHTNESS);
        if (brightness <= settings.getMaxBrightness())
            passed.add(AnalyzerFeature.MAX_BRIGHTNESS);

        DocumentGeometry geometry = DocumentGeometry.find(frame, width, height);
        if (geometry.getCornerConfidence() >= settings.getCornerConfidence())
            passed.add(AnalyzerFeature.FOUR_CORNER_CONFIDENCE);
        if (geometry.getPadding() >= settings.getMinPadding())
            passed.add(AnalyzerFeature.MIN_PADDING);
        if (geometry.getHorizontalFill() >= settings.getViewfinderMinHorizontalFill())
            passed.add(AnalyzerFeature.HORIZONTAL_MINFILL);

        AnalyzerResult result = new AnalyzerResult(passed);
        EventBus.getDefault().post(result);
        return result;
    }

    /** Mean of the luminance plane, 0 (black) to 1000 (white). */
    static int brightness(byte[] frame, int width, int height) {
        int pixels = width * height;
        // A missing or short frame, or a zero size, reads as 0, so it passes MIN_BRIGHTNESS only
        // when that threshold is 0.
        if (frame == null || pixels <= 0 || frame.length < pixels)
            return 0;
        long sum = 0;
        for (int i = 0; i < pixels; i++)
            sum += frame[i] & 0xff;
        // For a 2x2 frame with bytes 0, 255, 255, 255 the sum is 765, and 765 * 1000 / 1020 gives
        // 750.
        return (int) (sum * 1000 / (255L * pixels));
    }
}
