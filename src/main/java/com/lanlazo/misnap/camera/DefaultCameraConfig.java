/*
 * Supplies fixed camera choices: the back lens, a 1280x720 preview, a 1920x1080 picture, zero
 * aspect tolerance, mirrored output and no focus support.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;

/**
 * Fixed configuration of the back camera.
 */
public class DefaultCameraConfig implements CameraConfig {
    @Override
    public float getAspectRatioTolerance() {
        return 0;
    }

    @Override
    public ImageSize getPreviewSize() {
        return new ImageSize(1280, 720);
    }

    @Override
    public ImageSize getPictureSize() {
        return new ImageSize(1920, 1080);
    }

    /**
     * NativeCamera.open compares this value with each camera's facing to pick the one it opens.
     */
    @Override
    public int getFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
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
