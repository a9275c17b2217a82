package com.lanlazo.misnap.config;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureSettings extends JobSettings {

    /**
     * Once setCaptureMode is called, the job setting is ignored for the object's lifetime.
     */
    private boolean captureModeOverridden;
    private int overriddenCaptureMode = 2;

    public CaptureSettings(JSONObject jobSettings) {
        super(jobSettings);
    }

    // defaults

    static int captureModeFor(DocumentType documentType) {
        if (documentType.isVin()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * ID documents and barcodes default the torch to 0, everything else to 1.
     */
    static int torchModeFor(DocumentType documentType) {
        if (documentType.isAnyIdDocument() || documentType.isBarcodes()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Names not handled here fall through to the base class defaults, then -1.
     */
    public static int defaultFor(String param, DocumentType documentType) {
        switch (param) {
            case "MiSnapTorchMode":
                return torchModeFor(documentType);
            case "MiSnapAllowScreenshots":
                return 0;
            case "MiSnapForcedFocusDelay":
                return 10000;
            case "MiSnapCaptureMode":
                return captureModeFor(documentType);
            case "MiSnapUseFrontCamera":
                return 0;
            case "MiSnapFocusMode":
                return 4;
            default:
                return JobSettings.defaultFor(param, documentType);
        }
    }

    /**
     * Get the desired camera focus method from the Job Settings, from 1 to 4.
     *
     * @return value to use when initializing the camera focus
     */
    public int getFocusMode() {
        return getClampedInt("MiSnapFocusMode", 1, 4, defaultFor("MiSnapFocusMode", documentType));
    }

    /**
     * Access the capture mode from the Job Settings to determine desired capture flow.
     * @return 1 or 2; 2 is video capture
     */
    public int getCaptureMode() {
        if (captureModeOverridden) {
            return overriddenCaptureMode;
        }
        return getClampedInt("MiSnapCaptureMode", 1, 2, defaultFor("MiSnapCaptureMode", documentType));
    }

    /**
     * @return the forced focus delay, from 0 to 45000.
     */
    public int getForcedFocusDelay() {
        return getClampedInt("MiSnapForcedFocusDelay", 0, 45000, defaultFor("MiSnapForcedFocusDelay", documentType));
    }

    /**
     * Access the frame loader parameters from the JobSettings.
     *
     * @return FrameLoaderParameters, or null if not set or invalid
     */
    public FrameLoaderParameters getFrameLoaderParameters() {
        // Missing, malformed, or missing any inner key all yield null.
        try {
            if (hasParam("MiSnapFrameLoaderParameters")) {
                return new FrameLoaderParameters(
                        params.getString(
                                "MiSnapFrameLoaderParameters"
                        )
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Read failures are swallowed silently and return "".
     */
    public String getMdVersion() {
        String mdVersion = "";
        try {
            if (params.has("MDVersion")) {
                mdVersion = params.getString("MDVersion");
            }
        } catch (JSONException e) { }

        return mdVersion;
    }

    public String getMipVersion() {
        String mipVersion = "";
        try {
            if (params.has("MIPVersion")) {
                mipVersion = params.getString("MIPVersion");
            }
        } catch (JSONException e) { }

        return mipVersion;
    }

    /**
     * Get the value to use when initializing the Torch, from 0 to 2.
     *
     * @return value to use when initializing the Torch
     */
    public int getTorchMode() {
        return getClampedInt("MiSnapTorchMode", 0, 2, defaultFor("MiSnapTorchMode", documentType));
    }

    public int getUseFrontCamera() {
        return getClampedInt("MiSnapUseFrontCamera", 0, 1, defaultFor("MiSnapUseFrontCamera", documentType));
    }

    public boolean isVideoCaptureMode() {
        return getCaptureMode() == 2;
    }

    /**
     * Not range-checked, unlike the value read from job settings.
     */
    public void setCaptureMode(int captureMode) {
        overriddenCaptureMode = captureMode;
        captureModeOverridden = true;
    }

    /**
     * The orientation the barcode overlays lay out by: MiSnapOrientation.
     */
    public int getOrientationMode() {
        return getOrientation();
    }

    public int getBarcodeScanMode() {
        return getOrientation();
    }

    public int getAllowScreenshots() {
        return getClampedInt("MiSnapAllowScreenshots", 0, 1, defaultFor("MiSnapAllowScreenshots", documentType));
    }
}
