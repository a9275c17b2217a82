/*
 * Reports which camera features a device or camera source offers, reading focus, flash and
 * preview-size lists from a CameraSettings and feature flags from the PackageManager. getFeatures
 * turns the focus-mode list into a FocusFlags value. When there are no settings or no mode list,
 * it returns the shared all-false instance instead.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

class CameraCapabilities {

    /**
     * Shared all-false result that getFeatures returns when the parameters or their focus-mode
     * list are null, so callers always get a non-null value.
     */
    public static FocusFlags defaultFeatures = new FocusFlags(false, false, false, false, false);

    static class FocusFlags {
        /**
         * Indices are 0 auto, 1 continuous video, 2 continuous picture, 3 infinity and 4 fixed,
         * matching the constructor's argument order and the getters below.
         */
        private boolean[] flags = new boolean[5];

        FocusFlags(boolean auto, boolean continuousVideo, boolean continuousPicture, boolean infinity, boolean fixed) {
            setFlag(0, auto);
            setFlag(1, continuousVideo);
            setFlag(2, continuousPicture);
            setFlag(3, infinity);
            setFlag(4, fixed);
        }

        private void setFlag(int flg, boolean val) {
            flags[flg] = val;
        }

        private boolean getFlag(int flg) {
            return flags[flg];
        }

        boolean isAutoFocus() {
            return getFlag(0);
        }

        boolean isFixed() {
            return getFlag(4);
        }

        boolean isInfinity() {
            return getFlag(3);
        }

        boolean isContinuousPicture() {
            return getFlag(2);
        }

        boolean isContinuousVideo() {
            return getFlag(1);
        }
    }

    private Context context;

    CameraCapabilities(Context context) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold on to that caller's context.
        this.context = context.getApplicationContext();
    }

    FocusFlags getFeatures(CameraSettings parameters, int camId) {
        FocusFlags result = defaultFeatures;

        if (parameters != null) {
            List<String> modes = parameters.getFocusModes();
            if (modes != null) {
                boolean auto = modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                boolean continuousVideo = false;
                boolean continuousPicture = false;
                boolean infinity = false;
                boolean fixed = false;


                // camId is compared with the back-facing constant, so only that id can use the
                // fallback. For example, a back camera whose modes list only "fixed" still reports
                // auto focus when the device declares the autofocus feature.
                if (!auto && Camera.CameraInfo.CAMERA_FACING_BACK == camId) {
                    // for the back camera, fall back to the system autofocus feature flag
                    PackageManager packageManager = context.getPackageManager();
                    auto = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                }

                // On API levels below 9 or 14, the continuous flags stay false even if the mode
                // list names those modes.
                if (Build.VERSION.SDK_INT >= 9) {
                    continuousVideo = modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                if (Build.VERSION.SDK_INT >= 14) {
                    continuousPicture = modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                fixed = modes.contains(Camera.Parameters.FOCUS_MODE_FIXED);

                infinity = modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY);

                result = new FocusFlags(auto, continuousVideo, continuousPicture, infinity, fixed);
            }
        }

        return result;
    }

    /**
     * Checks the system feature flag for a camera, not the settings, so it needs no open camera.
     */
    boolean hasCamera() {
        PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    boolean hasTorch(CameraSettings parameters) {
        try {
            if (parameters != null) {
                List<String> modes = parameters.getFlashModes();
                // A null flash-mode list throws NullPointerException here; the catch below turns
                // that into false.
                for (String mode : modes) {
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                        return true;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean supportsSize(CameraSettings parameters, ImageSize size) {
        if (parameters != null) {
            List<ImageSize> previewSizes = parameters.getPreviewSizes();

            // A null or empty size list means no size is supported; otherwise membership decides,
            // so ImageSize equality determines the match.
            if (previewSizes == null || previewSizes.size() == 0) {
                return false;
            }

            return previewSizes.contains(size);
        }

        return false;
    }

}
