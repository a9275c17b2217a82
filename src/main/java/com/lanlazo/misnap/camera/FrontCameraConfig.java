package com.lanlazo.misnap.camera;

/**
 * Fixed settings returned for the front camera when a file camera stands in for it.
 */
public class DefaultCameraConfig2 implements CameraConfig {
    @Override
    public float getAspectRatio() {
        return 0.12f;
    }

    @Override
    public ImageSize getPreviewSize() {
        return new ImageSize(640, 480);
    }

    @Override
    public ImageSize getPictureSize() {
        return new ImageSize(1280, 720);
    }

    @Override
    public int getDefaultRotation() {
        // Rotation 1 means portrait, matching FileCamera's rotation handling.
        return 1;
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
