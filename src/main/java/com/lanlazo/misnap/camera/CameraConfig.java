package com.lanlazo.misnap.camera;

/**
 * Fixed sizing, facing and focus traits that a camera source reports.
 */
public interface CameraConfig {
    float getAspectRatioTolerance();
    ImageSize getPreviewSize();
    ImageSize getPictureSize();
    int getFacing();
    boolean isMirrored();
    boolean isFocusable();
}
