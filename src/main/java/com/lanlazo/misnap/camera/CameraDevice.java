/*
 * Contract for a camera source: open it, attach a preview surface and frame listener, start the
 * preview, focus, take pictures, and release it. FileCamera implements it by serving image assets
 * instead of camera hardware.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface CameraDevice {
    public void autoFocus(Camera.AutoFocusCallback callback);

    void takePicture(PictureCallback callback);

    public void cancelCallbacks();

    boolean isReady();

    public void setParameters(CameraSettings parameters);

    public CameraConfig getConfig();

    public void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException;

    public CameraSettings getParameters();

    public int getCameraId();

    public void open() throws Exception;

    public void setFrameListener(FrameListener listener);

    public void startPreview();

    public void cancelAutoFocus();

    public void setDisplayOrientation(int degrees);

    public void release();

}
