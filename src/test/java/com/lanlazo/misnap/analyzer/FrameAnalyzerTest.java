/*
 * A test that feeds synthetic NV21 camera frames to FrameAnalyzer and checks which features pass
 * for each document type. frame() draws a flat background with a rectangular card of another
 * brightness, inset by a margin. It varies only the brightness values and that margin to make dark
 * frames, glare, tight padding and a card too small to fill the view.
 */
package com.lanlazo.misnap.analyzer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlazo.misnap.analyzer.AnalyzerResult.AnalyzerFeature;
import com.lanlazo.misnap.config.AnalyzerSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameAnalyzerTest {
    /**
     * A 200 by 100 frame, small enough to build on each call.
     */
    private static final int W = 200, H = 100;

    /** An NV21 frame of one luminance with a card of another, margin pixels from each side. */
    private static byte[] frame(int background, int card, int margin) {
        // NV21 stores a full-size luminance plane followed by interleaved colour samples at half
        // the size again. For 200 by 100 that is 20000 plus 10000 bytes.
        byte[] frame = new byte[W * H * 3 / 2];
        // 128 is neutral colour, so the colour samples left at that value make the frame grey;
        // only the luminance plane is drawn over below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                // With a margin of 10 the card covers x from 10 to 189 and y from 10 to 89, a 180
                // by 80 rectangle.
                boolean inside = x >= margin && x < W - margin && y >= margin && y < H - margin;
                // Values above 127 wrap to negative Java bytes but keep their unsigned bit
                // pattern, so 235 is still read as bright luminance.
                frame[y * W + x] = (byte) (inside ? card : background);
            }
        return frame;
    }

    private static FrameAnalyzer analyzer(String docType) throws Exception {
        // Only the document type is set, so each analyzer differs here in nothing but the type it
        // is built for.
        return new FrameAnalyzer(new AnalyzerSettings(new JSONObject().put("MiSnapDocumentType", docType)));
    }

    @Test
    public void framesAreJudgedAgainstTheDocumentTypeThresholds() throws Exception {
        FrameAnalyzer check = analyzer("CheckFront");
        // A bright card on a dark background, inset by 10 pixels, passes every feature for a
        // check.
        assertTrue(check.analyze(frame(40, 235, 10), W, H).passedAll());

        AnalyzerResult dark = check.analyze(frame(20, 20, 10), W, H);
        assertFalse(dark.passed(AnalyzerFeature.MIN_BRIGHTNESS));
        assertTrue(dark.passed(AnalyzerFeature.MAX_BRIGHTNESS));
        // With the card the same luminance as the background there are no edges to find, so corner
        // confidence fails along with minimum brightness.
        assertFalse(dark.passed(AnalyzerFeature.FOUR_CORNER_CONFIDENCE));

        AnalyzerResult glare = check.analyze(frame(250, 250, 10), W, H);
        assertFalse(glare.passed(AnalyzerFeature.MAX_BRIGHTNESS));

        // a card almost touching the edges: enough padding for a check, not for a licence
        byte[] tight = frame(40, 235, 4);
        assertTrue(check.analyze(tight, W, H).passed(AnalyzerFeature.MIN_PADDING));
        assertFalse(analyzer("DRIVER_LICENSE").analyze(tight, W, H).passed(AnalyzerFeature.MIN_PADDING));
        // a small card does not fill the view finder
        assertFalse(check.analyze(frame(40, 235, 40), W, H).passed(AnalyzerFeature.HORIZONTAL_MINFILL));
    }
}
