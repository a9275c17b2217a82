/*
 * Wraps the legacy android.hardware.Camera behind CameraDevice and passes its preview and picture
 * callbacks on to listeners. open picks the back or front config from the capture settings, then
 * opens the first camera whose facing matches. Until that succeeds, and again after release,
 * isReady is false and almost every operation does nothing or returns an empty result. Public
 * methods are synchronized on the instance. Frames and pictures arrive here because this object is
 * registered as the Camera callback, and it forwards them to the listener last stored by
 * setFrameListener or takePicture.
 */
package com.lanlazo.misnap.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;

import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;

public class NativeCamera implements CameraDevice, Camera.PreviewCallback, Camera.PictureCallback {
    /**
     * open queries this to confirm camera hardware exists before it walks the cameras.
     */
    CameraCapabilities hardwareChecker;
    private CaptureSettings settings;
    private Camera camera;
    private FrameListener previewListener;
    private PictureCallback pictureListener;
    private CameraConfig config;
    /**
     * Stays -1 until an open succeeds, then holds the index passed to Camera.open.
     */
    private int cameraId = -1;
    /**
     * True only between a successful open and release; isReady also needs camera to be non-null.
     */
    private volatile boolean opened = false;


    public NativeCamera(Context context, CaptureSettings settings) {
        this.settings = settings;
        hardwareChecker = new CameraCapabilities(context);

    }

    @Override
    public synchronized void autoFocus(Camera.AutoFocusCallback cb) {
        // When not ready, the callback runs at once with false and a null camera, so the caller
        // still gets an answer.
        if (isReady())
            camera.autoFocus(cb);
        else cb.onAutoFocus(false, null);
    }

    @Override
    public synchronized void takePicture(PictureCallback cb) {
        // The listener is stored first because the JPEG arrives later through onPictureTaken. When
        // not ready, null bytes report failure right away.
        if (isReady()) {
            pictureListener = cb;
            // Only the JPEG callback is registered; the shutter, raw and postview callbacks are
            // null.
            camera.takePicture(null, null, null, this);
        } else {
            cb.onPicture(null);
        }
    }

    @Override
    public synchronized void cancelCallbacks() {
        if (isReady())
            camera.stopPreview();
    }

    @Override
    public synchronized boolean isReady() {
        return camera != null && opened;
    }

    @Override
    public synchronized void setParameters(CameraSettings settings) {
        if (!isReady())
            return;
        // Starts from the current hardware parameters, so anything not set below keeps its value.
        Camera.Parameters params = camera.getParameters();

        // Preview and picture sizes must be non-null in settings, or this throws
        // NullPointerException.
        params.setPreviewSize(settings.getPreviewSize().getWidth(), settings.getPreviewSize().getHeight());
        params.setPictureSize(settings.getPictureSize().getWidth(), settings.getPictureSize().getHeight());
        params.setPreviewFormat(settings.getPreviewFormat());
        params.setPictureFormat(settings.getPictureFormat());
        params.setJpegQuality(settings.getJpegQuality());
        if (settings.getFlashMode() != null)
            params.setFlashMode(settings.getFlashMode());
        if (settings.getFocusMode() != null)
            params.setFocusMode(settings.getFocusMode());
        // Rotation is pushed only if a caller set one; Integer.MIN_VALUE is the CameraSettings
        // marker for unset.
        if (settings.getRotation() != Integer.MIN_VALUE)
            params.setRotation(settings.getRotation());
        // Each extra is read back as an int. A key whose value cannot be read as an int is printed
        // and skipped.
        for (Iterator<String> i = settings.getExtras().keys(); i.hasNext(); ) {
            String key = i.next();
            try {
                params.set(key, settings.getExtras().getInt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Camera.setParameters may throw RuntimeException for values the hardware rejects, and it
        // is not caught here.
        camera.setParameters(params);
    }

    @Override
    public synchronized CameraConfig getConfig() {
        return config;
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (isReady())
            camera.setPreviewDisplay(holder);
    }

    @Override
    public synchronized CameraSettings getParameters() {
        if (!isReady()) {
            return null;
        }
        // A RuntimeException from getParameters is printed and null is returned, the same result
        // as when not ready.
        try {
            return new CameraSettings(camera.getParameters());
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized int getCameraId() {
        return cameraId;
    }

    @Override
    public synchronized void open() throws Exception {
        // A repeated open while already opened returns early, so the config is not recomputed.
        if (opened) return;

        // A zero front-camera setting picks the default (back) config; anything else picks the
        // front camera's config.
        config = settings.getUseFrontCamera() == 0 ? new DefaultCameraConfig() : new FrontCameraConfig();

        if (hardwareChecker.hasCamera()) {
            // Releases an existing handle before cameras are opened again.
            if (camera != null) {
                camera.release();
                opened = false;
            }

            // Open the first camera whose facing matches the config
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                if (camInfo.facing == config.getFacing()) {
                    try {
                        camera = Camera.open(i);
                        cameraId = i;
                        // Also records the chosen index in CameraTracker.
                        CameraTracker.setCameraId(i);
                        opened = true;
                        break;
                    } catch (Exception ex) {
                        String message = "Couldn't open camera #" + i;
                        if (camera != null) {
                            camera.release();
                            camera = null;
                            opened = false;
                        }
                    }
                }
            }
        } else throw new Exception("MiSnap: Camera Hardware does not exist");


        // Reached when no camera has the configured facing or every matching open failed.
        if (camera == null) {
            throw new Exception("MiSnap: Trouble starting native Camera");
        }
    }

    @Override
    public synchronized void setFrameListener(FrameListener listener) {
        // A null listener only detaches the Camera preview callback.
        if (isReady())
            if (listener == null)
                camera.setPreviewCallback(null);
            else {
                previewListener = listener;
                camera.setPreviewCallback(this);
            }
    }

    @Override
    public synchronized void startPreview() {
        if (isReady())
            camera.startPreview();
    }

    @Override
    public synchronized void cancelAutoFocus() {
        if (isReady())
            camera.cancelAutoFocus();
    }

    @Override
    public synchronized void setDisplayOrientation(int degrees) {
        if (isReady())
            camera.setDisplayOrientation(degrees);
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Passes the JPEG bytes to the listener stored by the most recent takePicture.
        if (camera != null) {
            pictureListener.onPicture(bytes);
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Runs for each preview frame once setFrameListener has registered this object.
        if (camera != null)
            previewListener.onFrame(bytes);
    }

    @Override
    public synchronized void release() {
        // Clearing opened makes isReady false, so later calls do nothing until open runs again.
        if (isReady()) {
            opened = false;
            camera.release();
        }
    }
}
