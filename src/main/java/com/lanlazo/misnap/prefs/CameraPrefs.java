/*
 * Persists camera capability flags, chosen picture and preview sizes, and "calculation done"
 * markers, one SharedPreferences section per camera. Each setter and getter pair shares a literal
 * key, and all I/O goes through a PrefsStorage built from the camera id, where id 1 selects the
 * front-camera section and any other id the back one. Unset booleans read as false and unset
 * strings as "", so a "calculation done" flag that reads false is indistinguishable from one never
 * written. Setters ignore the success result that PrefsStorage returns from commit.
 */
package com.lanlazo.misnap.prefs;

import android.content.Context;

/**
 * Reads and writes camera values from device shared preferences
 */
public class CameraPrefs {

    // the app's context and the storage used to read/write prefs data
    private Context appContext;
    /**
     * Bound to the section for one camera id for this object's whole lifetime; switching cameras
     * needs a new CameraPrefs.
     */
    private PrefsStorage storage;

    // constructor takes in camera id/app context
    public CameraPrefs(Context context, int camId) {
        // get app context so we can read/write preferences
        this.appContext = context.getApplicationContext();

        // PrefsStorage maps camId 1 to the front-camera section and every other value, including 0
        // or negative ids, to the back-camera section.
        storage = new PrefsStorage(camId);
    }

    public void setPictureHeight(String key) {
        // Picture dimensions arrive as strings and are stored verbatim, with no numeric check.
        storage.writeString(appContext, "PREF_PICTURE_HEIGHT_KEY", key);
    }

    public void setPictureSizeCalculationDone(boolean isCalculationDone) {
        storage.writeBoolean(appContext, "PREF_PICTURE_SIZE_CALCULATION_DONE_KEY", isCalculationDone);
    }

    public void setPictureWidth(String key) { storage.writeString(appContext, "PREF_PICTURE_WIDTH_KEY", key); }

    /**
     * The int is stored as its decimal string, so getPreviewHeight returns a String that the
     * caller must parse; an unset value comes back as "", on which Integer.parseInt throws
     * NumberFormatException.
     */
    public void setPreviewHeight(int key) { storage.writeString(appContext, "PREF_PREVIEW_HEIGHT_KEY", String.valueOf(key)); }

    public void setPreviewSizeCalculationDone(boolean isCalculationDone) {
        storage.writeBoolean(appContext, "PREF_PREVIEW_SIZE_CALCULATION_DONE_KEY", isCalculationDone);
    }

    public void setPreviewWidth(int key) { storage.writeString(appContext, "PREF_PREVIEW_WIDTH_KEY", String.valueOf(key)); }

    public void setResoCalculationDone(boolean isCalculationDone) { storage.writeBoolean(appContext, "PREF_RESO_CALCULATION_DONE_KEY", isCalculationDone); }

    public void setTorchCalculationDone(boolean isCalculationDone) { storage.writeBoolean(appContext, "PREF_TORCH_CALCULATION_DONE_KEY", isCalculationDone); }

    public void setVideoFocusSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_VIDEO_FOCUS_SUPPORTED_KEY", key);
    }

    public String getPictureHeight() {
        return storage.readString(appContext, "PREF_PICTURE_HEIGHT_KEY");
    }

    public String getPictureWidth() {
        return storage.readString(appContext, "PREF_PICTURE_WIDTH_KEY");
    }

    public String getPreviewHeight() {
        return storage.readString(appContext, "PREF_PREVIEW_HEIGHT_KEY");
    }

    public String getPreviewWidth() {
        return storage.readString(appContext, "PREF_PREVIEW_WIDTH_KEY");
    }

    public boolean isTorchSupported() {
        // Returns false both when torch support was saved as false and when nothing was saved yet;
        // check isTorchCalculationDone to tell the two apart.
        return storage.readBoolean(appContext, "PREF_TORCH_SUPPORTED_KEY");
    }

    public boolean isAutoFocusSupported() {
        return storage.readBoolean(appContext, "PREF_AUTO_FOCUS_SUPPORTED_KEY");
    }

    public boolean isFixedFocusSupported() {
        return storage.readBoolean(appContext, "PREF_FIXED_FOCUS_SUPPORTED_KEY");
    }

    public boolean isFocusCalculationDone() {
        return storage.readBoolean(appContext, "PREF_FOCUS_CALCULATION_DONE_KEY");
    }

    public boolean isHighResSupported() {
        // The key lacks the _KEY suffix used elsewhere; setHighResSupported writes the same
        // literal, so any rename must change both methods together.
        return storage.readBoolean(appContext, "PREF_HIGH_RES_SUPPORTED");
    }

    public boolean isInfinityFocusSupported() {
        return storage.readBoolean(appContext, "PREF_INFINITY_FOCUS_SUPPORTED_KEY");
    }

    public boolean isLowResSupported() {
        return storage.readBoolean(appContext, "PREF_LOW_RES_SUPPORTED_KEY");
    }

    public boolean isPictureFocusSupported() {
        return storage.readBoolean(appContext, "PREF_PICTURE_FOCUS_SUPPORTED_KEY");
    }

    public boolean isPreviewSizeCalculationDone() {
        return storage.readBoolean(appContext, "PREF_PREVIEW_SIZE_CALCULATION_DONE_KEY");
    }

    public boolean isResoCalculationDone() {
        return storage.readBoolean(appContext, "PREF_RESO_CALCULATION_DONE_KEY");
    }

    public boolean isTorchCalculationDone() {
        return storage.readBoolean(appContext, "PREF_TORCH_CALCULATION_DONE_KEY");
    }

    /**
     * Getters and setters are not grouped in pairs, so when adding a value, search for its key
     * string to find both sides.
     */
    public boolean isVideoFocusSupported() {
        return storage.readBoolean(appContext, "PREF_VIDEO_FOCUS_SUPPORTED_KEY");
    }

    public void setAutoFocusSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_AUTO_FOCUS_SUPPORTED_KEY", key);
    }

    public void setFixedFocusSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_FIXED_FOCUS_SUPPORTED_KEY", key);
    }

    public void setFocusCalculationDone(boolean isCalculationDone) {
        storage.writeBoolean(appContext, "PREF_FOCUS_CALCULATION_DONE_KEY", isCalculationDone);
    }

    public void setTorchSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_TORCH_SUPPORTED_KEY", key);
    }

    public void setHighResSupported(boolean key) { storage.writeBoolean(appContext, "PREF_HIGH_RES_SUPPORTED", key); }

    public void setInfinityFocusSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_INFINITY_FOCUS_SUPPORTED_KEY", key);
    }

    public void setLowResSupported(boolean key) { storage.writeBoolean(appContext, "PREF_LOW_RES_SUPPORTED_KEY", key); }

    public void setPictureFocusSupported(boolean key) {
        storage.writeBoolean(appContext, "PREF_PICTURE_FOCUS_SUPPORTED_KEY", key);
    }

}
