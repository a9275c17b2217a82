package com.lanlazo.misnap.camera;

/**
 * Fixed sizing, orientation and focus traits that a camera source reports.
 */
public interface CameraConfig {
    float getAspectRatio();
    ImageSize getPreviewSize();
    ImageSize getPictureSize();
    int getDefaultRotation();
    boolean isMirrored();
    boolean isFocusable();
}
