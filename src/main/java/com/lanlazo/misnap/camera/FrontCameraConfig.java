/*
 * Fixed front-camera traits: a 640x480 preview, a 1280x720 picture, a 0.12 aspect-ratio tolerance,
 * no mirroring, and focusable. FileCamera returns a new instance whenever it is not using the back
 * camera.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;

public class FrontCameraConfig implements CameraConfig {
    @Override
    public float getAspectRatioTolerance() {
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
    public int getFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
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
