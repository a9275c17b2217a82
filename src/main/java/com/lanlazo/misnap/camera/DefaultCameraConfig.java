package com.lanlazo.misnap.camera;

/**
 * Fixed configuration; the rotation of 0 is compared against camera facing when a camera is
 * opened.
 */
public class DefaultCameraConfig implements CameraConfig {
    @Override
    public float getAspectRatio() {
        return 0;
    }

    @Override
    public ImageSize getPreviewSize() {
        // Sizes are width by height in pixels, landscape.
        return new ImageSize(1280, 720);
    }

    @Override
    public ImageSize getPictureSize() {
        return new ImageSize(1920, 1080);
    }

    @Override
    public int getDefaultRotation() {
        return 0;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }
}
