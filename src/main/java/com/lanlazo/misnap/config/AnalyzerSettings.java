/*
 * Produces capture-threshold defaults that depend on the DocumentType, mapped from the same string
 * keys the JSON parameters use. Each private threshold method tests DocumentType predicates in
 * order and returns the first matching constant; defaultFor dispatches a key to one of them and
 * passes unhandled keys to JobSettings.defaultFor. The public getters hand a key, an allowed range
 * and that default to the inherited getClampedInt, which works on the inherited params object and
 * documentType field. The science-mode helpers read optional test strings from the same params.
 */
package com.lanlazo.misnap.config;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies document-type-specific defaults and range clamps for capture parameters read from a
 * JSON object; keys not handled here fall back to JobSettings.defaultFor.
 */
public class AnalyzerSettings extends JobSettings {


    /**
     * A null type yields 600, the same value as the final fallback; driver licenses and ID card
     * fronts and backs raise it to 640, and passports drop it to 0.
     */
    private static int contrastThreshold(DocumentType documentType) {
        if(documentType == null)
            return 600;

        if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 640;
        else if(documentType.isPassport())
            return 0;
        else //AnyCheck or other simple document
            return 600;
    }

    /**
     * Unlike contrastThreshold there is no null check here, so documentType must be non-null or
     * the first predicate call throws.
     */
    private static int cornerConfidenceThreshold(DocumentType documentType) {
        if(documentType.isCheck())
            return 600;
        else if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 800;
        else if(documentType.isPassport())
            return 10;
        else //AnyCheck or other simple document
            return 600;
    }

    /**
     * Passport is tested before the ID types; checks and every other type get 0. Also requires a
     * non-null documentType.
     */
    private static int noGlareThreshold(DocumentType documentType) {
        if(documentType.isPassport())
            return 640;
        else if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 590;
        else //AnyCheck or other simple document
            return 0;
    }

    /**
     * Check front gives 800, passport or TD1 140, one-line MRZ 10, anything else 0; a check back
     * therefore falls through to 0. Requires non-null documentType.
     */
    private static int micrConfidenceThreshold(DocumentType documentType) {
        if(documentType.isCheckFront())
            return 800;
        else if(documentType.isPassport() || documentType.isTd1())
            return 140;
        else if(documentType.isOneLineMrz())
            return 10;
        else // other document
            return 0;
    }

    /**
     * Null and check both give 330, so only passports (200) and ID types (400) differ from the
     * fallback.
     */
    private static int brightnessThreshold(DocumentType documentType) {
        if(documentType == null)
            return 330;

        if(documentType.isCheck())
            return 330;
        else if(documentType.isPassport())
            return 200;
        else if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 400;
        else // other document
            return 330;
    }

    /**
     * Default for the MiSnapViewfinderMinHorizontalFill getter, which clamps to 200..1000, so all
     * three results (700, 335, 270) are inside that range.
     */
    private static int viewfinderMinHorizontalFillDefault(DocumentType documentType) {
        if(documentType == null)
            return 700;

        if(documentType.isPassport())
            return 335;
        else if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 270;
        else
            return 700; //AnyCheck or other simple document
    }

    /**
     * Any ID document gets 35, everything else including null gets 7; both lie inside the 0..90
     * range used by getMinPadding.
     */
    private static int minPaddingDefault(DocumentType documentType) {
        if(documentType == null)
            return 7;

        if(documentType.isAnyIdDocument())
            return 35;
        else
            return 7;
    }

    /**
     * Supplies the MiSnapAngle default: 100 for driver licenses and ID cards, 225 for null and all
     * other types.
     */
    private static int imageQualityFor(DocumentType documentType) {
        if(documentType == null)
            return 225;

        if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 100;
        else
            return 225;
    }

    /**
     * ID types and passports both return 0 here; only null and other documents get 750.
     */
    private static int solidBackgroundDefault(DocumentType documentType) {
        if(documentType == null)
            return 750;

        if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            return 0;
        else if(documentType.isPassport())
            return 0;
        else
            return 750; //AnyCheck or other simple document
    }

    /**
     * Starts from 600 and overrides by type, then scales by SDK level. For example, an ID card on
     * SDK 12 gives (int)(720 * 0.8F) = 576, a check back on SDK 9 gives (int)(550 * 0.4F) = 220,
     * and from SDK 14 the base value is returned unchanged. Requires non-null documentType.
     */
    private static int sharpnessThreshold(DocumentType documentType) {
        // Default values on the 0-1000 scale
        int defaultBaseValue = 600;

        if(documentType.isCheckFront())
            defaultBaseValue = 600;
        else if(documentType.isCheckBack())
            defaultBaseValue = 550;
        else if(documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())
            defaultBaseValue = 720;
        else if(documentType.isPassport())
            defaultBaseValue = 690;

        // Reduce the sharpness threshold on older SDK versions
        if (Build.VERSION.SDK_INT <= 9)
            return (int) (defaultBaseValue * 0.4F);
        else if (Build.VERSION.SDK_INT <= 10)
            return (int) (defaultBaseValue * 0.5F);
        else if (Build.VERSION.SDK_INT < 11)
            return (int) (defaultBaseValue * 0.6F);
        else if (Build.VERSION.SDK_INT < 14)
            return (int) (defaultBaseValue * 0.8F);
        else
            return (int) (defaultBaseValue);

    }

    /**
     * Default for the MiSnapCaptureMode parameter: 1 for VIN documents, 2 otherwise, so
     * isVideoCapture is true by default for every non-VIN type. Requires non-null documentType.
     */
    static int orientationFor(DocumentType documentType) {
        if (documentType.isVin()) {
            return 1;
        }
        else
            return 2;
    }
    /**
     * Static so defaults can be looked up without a settings instance. A null key throws
     * NullPointerException, since Java's switch on a String dereferences it. Unknown keys are
     * resolved by JobSettings.defaultFor.
     */
    public static int defaultFor(String key, DocumentType docType) {
        switch (key) {
            case "MiSnapMICRConfidence":
                return micrConfidenceThreshold(docType);
            case "MiSnapContrast":
                return contrastThreshold(docType);
            case "MiSnapMinPadding":
                return minPaddingDefault(docType);
            case "MiSnapNoGlare":
                return noGlareThreshold(docType);
            case "MiSnapSharpness":
                return sharpnessThreshold(docType);
            case "MiSnapCornerConfidence":
                return cornerConfidenceThreshold(docType);
            case "MiSnapRequestOCR":
                return 0;
            case "MiSnapViewfinderMinHorizontalPortraitFill":
                return 875; // System default, unrelated to doc type.
            case "MiSnapBrightness":
                return brightnessThreshold(docType);
            case "config.geo":
                return 1;
            case "MiSnapViewfinderMinHorizontalFill":
                return viewfinderMinHorizontalFillDefault(docType);
            case "MiSnapSolidBackground":
                return solidBackgroundDefault(docType);
            case "MiSnapMaxBrightness":
                return 820; // System default, unrelated to doc type.
            case "MiSnapAngle":
                return imageQualityFor(docType);
            default:
                return JobSettings.defaultFor(key, docType);
        }
    }

    /**
     * Returns "" when the key is absent or when any exception occurs while reading it, so the
     * isScience* checks below never see null from an error path.
     */
    private String getScienceMode() {
        try{
            if (!hasParam("EXTRA_TEST_SCIENCE_MODE")) return "";

            return params.getString("EXTRA_TEST_SCIENCE_MODE");
        } catch (Exception e) { return ""; }
    }

    // These methods provide the value for each MiSnap parameter

    public int getAngle() {
        // The MiSnapAngle default comes from imageQualityFor, not from a dedicated angle method.
        return getClampedInt("MiSnapAngle", 0, 1000, defaultFor("MiSnapAngle", documentType));
    }

    public int getMaxBrightness() {
        return getClampedInt("MiSnapMaxBrightness", 0, 1000, defaultFor("MiSnapMaxBrightness", documentType));
    }

    public int getBrightness() {
        return getClampedInt("MiSnapBrightness", 0, 1000, defaultFor("MiSnapBrightness", documentType));
    }

    public int getSolidBackground() {
        return getClampedInt("MiSnapSolidBackground", 0, 1000, defaultFor("MiSnapSolidBackground", documentType));
    }

    public int getCaptureMode() {
        // Range is 1..2 rather than 0..1000, matching the only two values orientationFor can
        // return.
        return getClampedInt("MiSnapCaptureMode", 1, 2, orientationFor(documentType));
    }

    public int getContrast() {
        return getClampedInt("MiSnapContrast", 0, 1000, defaultFor("MiSnapContrast", documentType));
    }

    public int getCornerConfidence() {
        return getClampedInt("MiSnapCornerConfidence", 0, 1000, defaultFor("MiSnapCornerConfidence", documentType));
    }

    public int getGeo() {
        // Uses the literal 1 instead of defaultFor, which returns the same value for "config.geo".
        return getClampedInt("config.geo", 0, 1, 1);
    }

    public int getViewfinderMinHorizontalFill() {
        // The lower bound is 200, not 0, unlike the other threshold getters.
        return getClampedInt("MiSnapViewfinderMinHorizontalFill", 200, 1000, defaultFor("MiSnapViewfinderMinHorizontalFill", documentType));
    }

    public int getMicrConfidence() {
        return getClampedInt("MiSnapMICRConfidence", 0, 1000, defaultFor("MiSnapMICRConfidence", documentType));
    }

    public int getNoGlare() {
        return getClampedInt("MiSnapNoGlare", 0, 1000, defaultFor("MiSnapNoGlare", documentType));
    }

    public int getRequestOcr() {
        try {
            // Throws JSONException when the key is missing or not an int; the catch below then
            // returns 0 without writing anything back.
            int value = params.getInt("MiSnapRequestOCR");
            // Values 0..2 are kept only for ID documents; any other type, or an out-of-range
            // value, takes the else branch, which stores 0 in params before returning 0.
            if (documentType.isAnyIdDocument() && value >= 0 && value <= 2)
                return value;
            else
                putDefaultInt("MiSnapRequestOCR", 0);
            return 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    public int getMinPadding() {
        // Range 0..90 admits both type defaults, 7 and 35.
        return getClampedInt("MiSnapMinPadding", 0, 90, defaultFor("MiSnapMinPadding", documentType));
    }

    public int getViewfinderMinHorizontalPortraitFill() {
        // The literal 875 equals the value defaultFor returns for this key.
        return getClampedInt("MiSnapViewfinderMinHorizontalPortraitFill", 400, 1000, 875);
    }

    public int getSharpness() {
        return getClampedInt("MiSnapSharpness", 0, 1000, defaultFor("MiSnapSharpness", documentType));
    }

    public String getScienceSessionName() {
        try{
            if (!hasParam("EXTRA_TEST_SCIENCE_SESSION_NAME")) return "";
            return params.getString("EXTRA_TEST_SCIENCE_SESSION_NAME");
        } catch (Exception e) { return ""; }
    }

    // Helper methods
    public boolean isVideoCapture() {
        return getCaptureMode () == 2;
    }

    public boolean isScienceCapture() {
        return getScienceMode().equals("CAPTURE");
    }

    public boolean isScienceReplay() {
        return getScienceMode().equals("REPLAY");
    }

    public boolean isOcrRequested() {
        // Calls getRequestOcr twice, so params is read twice and, for a rejected value, the
        // default 0 may be written twice; the result is true only for 1 or 2.
        return getRequestOcr() == 1 || getRequestOcr() == 2;
    }

    // Constructor
    public AnalyzerSettings(JSONObject jsonObject) {
        // All parameter state lives in the JSONObject kept by JobSettings; nothing is read at
        // construction time.
        super(jsonObject);
    }
}
