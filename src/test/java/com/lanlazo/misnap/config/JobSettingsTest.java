/*
 * Checks how CaptureSettings and AnalyzerSettings read a job's JSON. Values in range pass through.
 * Values out of range or unreadable are clamped and written into the static JobSettings defaults.
 * Keys that are missing take defaults that depend on the document type, without being recorded.
 * DocumentType's predicates and the FrameLoaderParameters string round trip are checked as well,
 * and the shared defaults are reset before each test.
 */
package com.lanlazo.misnap.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobSettingsTest {

    @Before
    public void clearDefaults() {
        // Without the reset, a value recorded by an earlier test would show up in the next test's
        // getDefaults checks.
        JobSettings.resetDefaults();
    }

    /** The settings MiSnapModule.getMiSnapParameters builds for a check front, with a quality out of range. */
    private static JSONObject moduleSettings(String docType, int imageQuality) throws Exception {
        // The caller chooses the document type and the quality, so a test can pass 150 to see it
        // clamped.
        JSONObject json = new JSONObject();
        json.put("MiSnapRequestOCR", 0);
        json.put("MiSnapAllowScreenshots", 1);
        json.put("MiSnapFocusMode", 4);
        json.put("AppVersion", "4.4.0");
        json.put("MiSnapDocumentType", docType);
        json.put("MiSnapImageQuality", imageQuality);
        json.put("config.geo", 0);
        return json;
    }

    @Test
    public void moduleJobSettingsAreReadClampedAndDefaulted() throws Exception {
        JSONObject json = moduleSettings("CheckFront", 150);
        CaptureSettings capture = new CaptureSettings(json);
        AnalyzerSettings analysis = new AnalyzerSettings(json);

        // 150 is clamped to 100 and the clamp is recorded. Focus mode 4, which is in range, is
        // used as given and left out of the defaults.
        assertEquals(100, capture.getImageQuality());
        assertEquals(100, JobSettings.getDefaults().getInt("MiSnapImageQuality"));
        assertEquals(4, capture.getFocusMode());
        assertEquals(1, capture.getAllowScreenshots());
        assertEquals("4.4.0", capture.getAppVersion());
        assertEquals(0, analysis.getGeo());
        assertFalse(JobSettings.getDefaults().has("MiSnapFocusMode"));
        // missing ones: the check defaults
        assertEquals(1, capture.getTorchMode());
        assertTrue(capture.isVideoCaptureMode());
        assertEquals(1920, capture.getMaxImageSize());
        assertEquals(0, capture.getOrientation());
        assertEquals(600, analysis.getCornerConfidence());
        assertEquals(800, analysis.getMicrConfidence());
        assertEquals(7, analysis.getMinPadding());
    }

    @Test
    public void defaultsFollowTheDocumentType() throws Exception {
        // A licence gets different defaults than a check for the same missing keys.
        JSONObject license = new JSONObject().put("MiSnapDocumentType", "DRIVER_LICENSE");
        CaptureSettings capture = new CaptureSettings(license);
        AnalyzerSettings analysis = new AnalyzerSettings(license);
        assertEquals(60, capture.getImageQuality());
        assertEquals(3, capture.getOrientation());
        assertEquals(0, capture.getTorchMode());
        assertEquals(800, analysis.getCornerConfidence());
        assertEquals(35, analysis.getMinPadding());
        assertEquals(720, analysis.getSharpness());

        JSONObject vin = new JSONObject().put("MiSnapDocumentType", "VIN");
        // VIN defaults to capture mode 1 in both settings classes.
        assertEquals(1, new CaptureSettings(vin).getCaptureMode());
        assertEquals(1, new AnalyzerSettings(vin).getCaptureMode());
        assertEquals(50, new CaptureSettings(vin).getImageQuality());
        // Defaults filled in for missing keys are never recorded. Only values that were given and
        // then changed are.
        assertEquals(0, JobSettings.getDefaults().length());
    }

    @Test
    public void clampingKeepsBoundsAndRecordsWhatItChanged() throws Exception {
        // Each key tests one rule: 300 is in range, 45001 is one above the focus delay's bound, -1
        // is below the torch mode's bound, "fast" is not a number, and the version string has 24
        // characters.
        JSONObject json = new JSONObject()
                .put("MiSnapMaxImageHeightAndWidth", 300)
                .put("MiSnapForcedFocusDelay", 45001)
                .put("MiSnapTorchMode", -1)
                .put("MiSnapFocusMode", "fast")
                .put("AppVersion", "123456789012345678901234");
        CaptureSettings settings = new CaptureSettings(json);

        // 300 is within range, so it is kept as given and not recorded.
        assertEquals(300, settings.getMaxImageSize());
        assertFalse(JobSettings.getDefaults().has("MiSnapMaxImageHeightAndWidth"));
        assertEquals(45000, settings.getForcedFocusDelay());
        assertEquals(0, settings.getTorchMode());
        assertEquals(1, settings.getFocusMode()); // unreadable: the lower bound
        assertEquals(1, JobSettings.getDefaults().getInt("MiSnapFocusMode"));
        // Only the first 20 characters of the version are kept.
        assertEquals("12345678901234567890", settings.getAppVersion());

        // Changing the capture mode after construction also changes isVideoCaptureMode: mode 1 is
        // not video.
        settings.setCaptureMode(1);
        assertFalse(settings.isVideoCaptureMode());
    }

    @Test
    public void ocrIsHonouredOnlyForIdDocuments() throws Exception {
        // OCR is granted for a passport even with value 2. It is refused for a check front, where
        // the request is rewritten to 0 and recorded.
        assertTrue(new AnalyzerSettings(new JSONObject()
                .put("MiSnapDocumentType", "PASSPORT").put("MiSnapRequestOCR", 2)).isOcrRequested());
        assertFalse(new AnalyzerSettings(new JSONObject()
                .put("MiSnapDocumentType", "CheckFront").put("MiSnapRequestOCR", 1)).isOcrRequested());
        assertEquals(0, JobSettings.getDefaults().getInt("MiSnapRequestOCR"));
    }

    @Test
    public void documentTypePredicates() {
        // ACH counts as a check, and as a check front.
        DocumentType ach = new DocumentType("ACH");
        assertTrue(ach.isCheck() && ach.isCheckFront() && !ach.isCheckBack());
        DocumentType back = new DocumentType("CheckBack_Alt");
        assertTrue(back.isCheck() && back.isCheckBack() && !back.isCheckFront());
        assertTrue(new DocumentType("PDF417").isBarcodes());
        // BARCODES_2 is not taken as barcodes, unlike PDF417.
        assertFalse(new DocumentType("BARCODES_2").isBarcodes());
        DocumentType mrz = new DocumentType("1LINE_MRZ_PASSPORT");
        assertTrue(mrz.isOneLineMrz() && mrz.isAnyIdDocument() && !mrz.isPassport());
        assertTrue(new DocumentType("TD1").isAnyIdDocument());
        // A null type is accepted and simply matches no ID predicate.
        assertFalse(new DocumentType(null).isAnyIdDocument());
        // equals accepts both a String and another DocumentType with the same name.
        assertTrue(new DocumentType("VIN").equals("VIN"));
        assertTrue(new DocumentType("VIN").equals(new DocumentType("VIN")));
    }

    @Test
    public void frameLoaderParametersRoundTrip() throws Exception {
        String json = "{\"GENERATOR_KEY\":1,\"FILETYPE_KEY\":100,\"FILELOCATION_KEY\":201,"
                + "\"ORIENTATION\":1,\"PATH_KEY\":\"check.jpg\"}";
        FrameLoaderParameters parameters = new FrameLoaderParameters(json);
        // Parses the string that toString produced, so every value below must survive formatting
        // and reading back.
        FrameLoaderParameters again = new FrameLoaderParameters(parameters.toString());
        assertEquals(100, again.getFileType());
        assertEquals(201, again.getFileLocation());
        assertEquals(1, again.getOrientation());
        assertEquals("check.jpg", again.getPath());

        CaptureSettings settings = new CaptureSettings(new JSONObject().put("MiSnapFrameLoaderParameters", json));
        assertEquals("check.jpg", settings.getFrameLoaderParameters().getPath());
        CaptureSettings incomplete = new CaptureSettings(new JSONObject()
                .put("MiSnapFrameLoaderParameters", "{\"GENERATOR_KEY\":1}"));
        // With only GENERATOR_KEY given, the parameters are dropped entirely and the getter
        // returns null.
        assertNull(incomplete.getFrameLoaderParameters());
    }
}
