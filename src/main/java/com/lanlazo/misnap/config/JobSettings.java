package com.lanlazo.misnap.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads capture settings from a JSON object. Getters fall back to per-document defaults, clamp
 * numbers into fixed ranges, and record clamped or unreadable values in the shared defaults
 * object.
 */
public class JobSettings {
    protected JSONObject params;
    protected DocumentType documentType;
    protected Clamper clamper;
    /**
     * Static and shared by all JobSettings instances; records values that were clamped or unreadable
     * until resetDefaults().
     */
    protected static JSONObject defaults = new JSONObject();

    public JobSettings(JSONObject jobSettings) {
        if (jobSettings == null) {
            // An empty object means hasParam and the getters never see a null params.
            this.params = new JSONObject();
        } else {
            this.params = jobSettings;
        }
        // Created before any getter runs, because getClampedInt and getAppVersion use it.
        clamper = new Clamper();
        // Read after params is set, because getDocumentType reads params.
        documentType = new DocumentType(getDocumentType());
    }

    /**
     * MiSnapImageQuality is clamped to 0..100, so 50 and 60 pass unchanged.
     */
    private static int imageQualityFor(DocumentType documentType) {
        if (documentType == null) {
            return 50;
        }
        if ((documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack())) {
            return 60;
        }
        if (documentType.isPassport()) {
            return 60;
        }
        return 50;
    }

    /**
     * getOrientation clamps to 0..4. IDs and barcodes get 3 and every other type, including null,
     * gets 0.
     */
    private static int orientationFor(DocumentType documentType) {
        if (documentType == null) {
            return 0;
        }
        if (documentType.isDriverLicense() || documentType.isIdCardFront() || documentType.isIdCardBack()) {
            return 3;
        }
        if (documentType.isBarcodes()) {
            return 3;
        }
        if (documentType.isCheck()) {
            return 0;
        }
        if (documentType.isPassport()) {
            return 0;
        }
        return 0;
    }

    public static JSONObject getDefaults() {
        return defaults;
    }

    /**
     * Returns -1 for names this class has no default for; subclasses check their own names first.
     */
    public static int defaultFor(String param, DocumentType documentType) {
        switch (param) {
            case "MiSnapOrientation":
                return orientationFor(documentType);
            case "MiSnapMaxImageHeightAndWidth":
                return 1920;
            case "MiSnapImageQuality":
                return imageQualityFor(documentType);
            default:
                return -1;
        }
    }

    public static void resetDefaults() {
        // Replaces the object rather than clearing it, so a reference taken earlier from
        // getDefaults keeps the old entries.
        defaults = new JSONObject();
    }

    /**
     * Put a default int value in the default params for this JobSettings.
     *
     * @param key   - name of setting
     * @param value - value used
     */
    protected void putDefaultInt(String key, int value) {
        try {
            defaults.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Put a default String value in the default params for this JobSettings.
     *
     * @param key   - name of setting
     * @param value - value used
     */
    protected void putDefaultString(String key, String value) {
        try {
            defaults.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //
    // Accessors for individual settings.
    //

    /**
     * App version from the job settings, truncated to 20 characters.
     *
     * @return value used
     */
    public String getAppVersion() {

        String str = "";
        try {
            if (hasParam("AppVersion")) {
                str = params.getString("AppVersion");
                // Truncation sets the clamper flag, which stays set until the next clamp call.
                str = clamper.truncate(str, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Strings longer than length are cut to the first length characters; a read failure returns
     * defaultValue and records it in defaults.
     */
    protected String getStringParam(String name, int length, String defaultValue) {
        String ret = defaultValue;
        if (hasParam(name)) {
            try {
                String str = params.getString(name);
                // For example, with length 20 a 25-character value keeps only its first 20
                // characters.
                if (str.length() > length) {
                    ret = str.substring(0, length);
                } else {
                    ret = str;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failed read is recorded; a truncated value is not written to defaults.
                putDefaultString(name, ret);
            }
        }
        return ret;
    }

    /**
     * Maximum image size in pixels before scaling is necessary.
     *
     * @return value to use, in pixels
     */
    public int getMaxImageSize() {
        return getClampedInt("MiSnapMaxImageHeightAndWidth", 300, 5500, defaultFor("MiSnapMaxImageHeightAndWidth", documentType));
    }

    /**
     * Image quality to use when saving the captured image bits.
     *
     * @return value to use
     */
    public int getImageQuality() {
        return getClampedInt("MiSnapImageQuality", 0, 100, defaultFor("MiSnapImageQuality", documentType));

    }

    /**
     * A missing key uses defaultValue; an unreadable one uses lower, not defaultValue.
     * Out-of-range values are clamped, e.g. 7000 for max image size becomes 5500, and the clamped
     * value is recorded in defaults.
     */
    protected int getClampedInt(String name, int lower, int upper, int defaultValue) {
        // a value that cannot be read falls back to the lower bound
        int ret = lower;
        try {
            if (hasParam(name)) {
                // A value that JSONObject.getInt cannot turn into an int throws, and the catch
                // then records and returns lower.
                int value = params.getInt(name);
                ret = clamper.clamp(value, lower, upper);
                // wasModified reflects only the clamp call just made, so an in-range value records
                // nothing.
                if (clamper.wasModified()) {
                    putDefaultInt(name, ret);
                }
            } else {
                ret = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            putDefaultInt(name, ret);
        }
        return ret;
    }

    /**
     * Access the type of document specified in these JobSettings.
     *
     * @return String representing the type of document
     */
    public String getDocumentType() {
        // Missing or unreadable yields "", which matches no document type.
        String docType = "";
        try {
            if (hasParam("MiSnapDocumentType")) {
                docType = params.getString("MiSnapDocumentType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return docType;
    }

    /**
     * Get the orientation to use, from 0 to 4.
     *
     * @return value to use
     */
    public int getOrientation() {
        return getClampedInt("MiSnapOrientation", 0, 4, defaultFor("MiSnapOrientation", documentType));
    }

    /**
     * Unlike getStringParam, the value is not length-limited.
     */
    protected String getStringOrDefault(String name, String defaultValue) {
        String ret = defaultValue;
        try {
            if (hasParam(name)) {
                ret = params.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            putDefaultString(name, ret);
        }
        return ret;
    }

    /*
     * Document Type Queries
     */

    public boolean isOneLineMrz() {
        return documentType.isOneLineMrz();
    }

    public boolean isCheck() {
        return documentType.isCheck();
    }

    public boolean isCheckBack() {
        return documentType.isCheckBack();
    }

    public boolean isCheckFront() {
        return documentType.isCheckFront();
    }

    public boolean isIdCardBack() {
        return documentType.isIdCardBack();
    }

    public boolean isIdCardFront() {
        return documentType.isIdCardFront();
    }

    public boolean isDriverLicense() {
        return documentType.isDriverLicense();
    }

    public boolean isPassport() {
        return documentType.isPassport();
    }

    public boolean isTd1() {
        return documentType.isTd1();
    }

    /**
     * Determine whether this JobSettings instance contains a value set for this parameter.
     *
     * @param name - name of the parameter to check for
     * @return true if this JobSettings has a value set for name
     */
    protected boolean hasParam(String name) {
        // A key mapped to JSON null still counts as present, so its typed read fails and the
        // getters take their catch paths.
        return params.has(name);
    }
}
