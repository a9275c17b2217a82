package com.lanlazo.misnap.camera;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanlazo.misnap.analyzer.AnalyzerResult;
import com.lanlazo.misnap.analyzer.FrameAnalyzer;
import com.lanlazo.misnap.config.AnalyzerSettings;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;

import org.json.JSONObject;

/**
 * The camera preview. Its surface drives the CameraController through the session (display,
 * format, size, flash, focus, then the paused / start / started messages); each preview frame goes
 * to the FrameAnalyzer, and in video capture mode the first frame that passes every check asks
 * for the picture. The JPEG taken goes to the host context when it is a PictureCallback.
 */
public class MiSnapCamera extends SurfaceView implements SurfaceHolder.Callback, FrameListener, PictureCallback {
    final CameraController controller;
    CaptureSettings captureSettings;
    private final FrameAnalyzer analyzer;
    private ImageSize displaySize;
    /**
     * True from a successful setup until the surface is destroyed.
     */
    private boolean previewConfigured;

    public MiSnapCamera(Context context, CameraController controller, CaptureSettings captureSettings) {
        super(context);
        this.controller = controller;
        this.captureSettings = captureSettings;
        // The job settings are read once, here; a later change to the intent is not seen.
        analyzer = new FrameAnalyzer(new AnalyzerSettings(jobSettings(context)));
        getHolder().addCallback(this);
    }

    /** The job settings the host activity was started with, as the overlays read them. */
    private static JSONObject jobSettings(Context context) {
        try {
            // A host that is not an Activity, or a missing extra, throws here, and the settings
            // fall back to empty.
            return new JSONObject(((Activity) context).getIntent().getStringExtra("misnap.lanlazo.com.JobSettings"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Failures are reported as 50011 and not thrown, so the surface stays up.
            controller.setPreviewDisplay(holder);
            controller.configureFormat();
        } catch (Exception e) {
            e.printStackTrace();
            CameraTracker.trackError(getContext(), 50011, "RESULT_ERROR_STARTING_CAMERA");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Resizing to the display size publishes a second change; the session is set up once.
        if (previewConfigured)
            return;
        try {
            // The size comes before flash and focus, in the session order described for the class.
            controller.configurePreviewSize(width, height);
            controller.applyFlashMode();
            controller.applyFocusMode(captureSettings.getFocusMode());
        } catch (Exception e) {
            e.printStackTrace();
            CameraTracker.trackError(getContext(), 50011, "RESULT_ERROR_CONFIGURING_CAMERA");
            // previewConfigured stays false, so the next surface change retries the whole setup.
            return;
        }
        // Set before the events are posted, so a surface change after them returns early.
        previewConfigured = true;
        // paused (reports the torch as now set), start, started
        CameraTracker.postEvent(getContext(), 20009);
        CameraTracker.postEvent(getContext(), 20003);
        CameraTracker.postEvent(getContext(), 20004);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next surface is set up from scratch.
        previewConfigured = false;
    }

    @Override
    public void onFrame(byte[] frameData) {
        CameraSettings parameters = controller.getParameters();
        // Frames that arrive before a preview size is known are dropped.
        if (frameData == null || parameters == null || parameters.getPreviewSize() == null)
            return;
        ImageSize size = parameters.getPreviewSize();
        AnalyzerResult result = analyzer.analyze(frameData, size.getWidth(), size.getHeight());
        // Posts 20011 for every frame that passes until the controller reports a capture
        // requested.
        if (captureSettings.isVideoCaptureMode() && result.passedAll() && !controller.isCaptureRequested())
            CameraTracker.postEvent(getContext(), 20011);
    }

    @Override
    public void onPicture(byte[] jpeg) {
        // When the host is not a PictureCallback, the JPEG is dropped.
        if (getContext() instanceof PictureCallback)
            ((PictureCallback) getContext()).onPicture(jpeg);
    }

    void setDisplaySize(ImageSize size) {
        displaySize = size;
        // The layout pass that follows runs onMeasure with the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a display size the parent's specs decide; with one, the specs are ignored.
        if (displaySize == null)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(displaySize.getWidth(), displaySize.getHeight());
    }

    void switchToStillMode() {
        // Changes only the settings object; onFrame reads the mode again on the next frame.
        captureSettings.setCaptureMode(1);
    }

    void switchToVideoMode() {
        captureSettings.setCaptureMode(2);
    }

    void shutdown() {
        // Only detaches the surface callbacks; later surface changes no longer reach this view.
        getHolder().removeCallback(this);
    }
}
