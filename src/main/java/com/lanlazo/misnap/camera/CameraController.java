/*
 * Drives one camera through a lifecycle kept in the static cameraState field. Local broadcasts
 * reach broadcastReceiver, which maps message ids to steps: opening the camera on a background
 * HandlerThread, building the MiSnapCamera view, and starting, restarting, pausing and releasing
 * the preview. Focus modes, supported sizes and torch support are probed once per camera facing
 * and stored in CameraPrefs. They then steer focus mode, preview and picture size and torch
 * choices on a shared cached CameraSettings object, which takes effect only when passed back to
 * camera.setParameters. Focus passes run on the main-thread handler through focusCheckTask and the
 * onAutoFocus callback, which also takes a pending picture; EventBus events switch the torch,
 * request one-shot focus, lock rotation and get or set the torch state.
 */
package com.lanlazo.misnap.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lanlazo.misnap.analyzer.AnalyzerResult;
import com.lanlazo.misnap.analyzer.AnalyzerResult.AnalyzerFeature;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.prefs.CameraPrefs;
import com.lanlazo.misnap.report.ReportBuilder;
import com.lanlazo.misnap.values.Flag;
import com.lanlazo.misnap.values.IntentHolder;
import com.lanlazo.misnap.values.LabeledCode;
import com.lanlazo.misnap.values.PreviewSizeEvent;
import com.lanlazo.misnap.values.Request;
import com.lanlazo.misnap.values.Sentinel;
import com.lanlazo.misnap.values.Value;

/**
 * This class is responsible for managing all interactions with the camera library.
 */

public class CameraController implements Camera.AutoFocusCallback {
    private static final String TAG = CameraController.class.getName();
    /**
     * Static, so it is shared by all instances; it holds one of the CAMERA_STATE_* values below,
     * and each lifecycle step checks it and returns, or tracks an error, when called from the
     * wrong state.
     */
    static int cameraState;
    /**
     * Set when the torch was chosen explicitly (torch modes 0 and 2, or a SET request) so that
     * turnTorchOn and turnTorchOff, driven by analyzer brightness, leave the torch alone; being
     * static, it is not reset by a new instance.
     */
    static boolean flashOverride = false;

    /**
     * Usual order: UNINITIALIZED, READY after openCamera, VIEW_CREATED briefly while the view is
     * built, then PAUSE_REQUESTED; onPreviewPaused turns that into CREATED, startPreview into
     * STARTED, and releaseCamera returns to UNINITIALIZED.
     */
    private static final int CAMERA_STATE_UNINITIALIZED = 0;
    private static final int CAMERA_STATE_CAMERA_READY = 1;
    private static final int CAMERA_STATE_CAMERA_VIEW_CREATED = 2;
    private static final int CAMERA_STATE_CAMERA_CREATED = 3;
    private static final int CAMERA_STATE_CAMERA_STARTED = 4;
    private static final int CAMERA_STATE_PAUSE_REQUESTED = 5;

    /**
     * Interval in milliseconds that resetFocusTimer sets between repeated autofocus passes.
     */
    private static final int MSG_LONG_DELAY = 1500;

    /**
     * Held weakly so the controller does not keep the caller's context alive; computePreviewSize,
     * handleRotation and checkOrientation return early when it has been cleared.
     */
    WeakReference<Context> contextRef;

    CaptureSettings captureSettings = null;
    /**
     * Checked in onReceive so broadcasts still queued when onPause unregisters the receiver are
     * ignored.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * True from the autoFocus call in focusCheckTask until onAutoFocus; while set, focusCheckTask
     * starts no new pass. Rotation changes, mode switches, release and failed passes clear it.
     */
    boolean focusing;
    /**
     * Set by requestFocusOnce; the next onAutoFocus consumes it and takes a picture instead of
     * restoring savedFocusMode.
     */
    boolean captureRequested = false;
    private boolean rotationLocked;
    /**
     * Focus mode saved by focusCheckTask before it forces auto focus, restored by onAutoFocus when
     * no picture was requested.
     */
    String savedFocusMode;
    /**
     * Set by a Sentinel event; the next onAutoFocus posts its result as a Flag and clears it.
     */
    boolean focusOnce;
    /**
     * Last mode written by setFocusMode, which compares against it to skip writing the same mode
     * twice.
     */
    String focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
    /**
     * Milliseconds between autofocus passes; while above zero, each onAutoFocus queues the next
     * focusCheckTask after this delay, so repetition continues by chaining from one callback to
     * the next.
     */
    int autoFocusInterval;
    /**
     * Run length of consecutive analyzer frames that are too dark (counted upward) or too bright
     * (counted downward).
     */
    private int brightnessCount;

    Context appContext = null;
    CameraDevice camera = null;

    /**
     * Last display rotation seen by handleRotation; starts at 0.
     */
    private int rotation;

    /**
     * When set while the camera is still opening, openCamera releases it right after the open; set
     * by onPause and requestReopen, cleared by initState and by openCamera.
     */
    protected AtomicBoolean restartRequested;

    CameraConfig cameraConfig;
    /**
     * The single parameters object handed out by getParameters; cleared on release.
     */
    CameraSettings cachedParameters = null;
    CameraSetupHelper cameraSetup;
    CameraCapabilities featureDetector;

    /**
     * Filled by loadCameraFeatures, from a fresh probe or from CameraPrefs; applyFocusMode and
     * needsSoftwareFocus choose among them.
     */
    boolean autoFocusSupported = false;
    boolean continuousVideoSupported = false;
    boolean continuousPictureSupported = false;
    boolean fixedFocusSupported = false;
    boolean infinityFocusSupported = false;

    MiSnapCamera cameraView = null;
    private OrientationEventListener orientationListener; // Used to move buttons when device is rotated

    /**
     * Whether the config's picture size and preview size are supported, from loadSizeSupport; when
     * neither is, single-shot mode is forced.
     */
    boolean hasPreferredSize = false;
    boolean hasFallbackSize = false;
    boolean flashSupported = false;

    /**
     * Main-looper handler that runs every focus and capture runnable; releaseCamera removes all of
     * its pending callbacks.
     */
    Handler mainHandler;
    /**
     * Thread created by initializeCamera to open the camera; quit in releaseCamera.
     */
    private HandlerThread initializeThread;

    /**
     * Keeps the caller's context weakly and the application context strongly, builds capture
     * settings from the JSON config and ends with initState, so a new controller is already
     * registered for broadcasts and EventBus events with the state UNINITIALIZED.
     */
    public CameraController(Context context, CameraDevice camera, JSONObject configSettings) {
        contextRef = new WeakReference<>(context);
        appContext = context.getApplicationContext();
        captureSettings = new CaptureSettings(configSettings);

        cameraSetup = new CameraSetupHelper();

        featureDetector = new CameraCapabilities(appContext);

        this.camera = camera;

        initState();
    }

    /**
     * Marks a pending capture and posts a focus pass; the picture is taken in onAutoFocus. If a
     * pass is already running the posted task does nothing, and that pass's onAutoFocus takes the
     * picture.
     */
    private void requestFocusOnce() {
        captureRequested = true;
        if (mainHandler != null) {
            mainHandler.post(focusCheckTask);
        }
    }

    /**
     * Acts only in STARTED: posts an immediate focus pass, then schedules further focus according
     * to the configured focus mode.
     */
    private void onPreviewStarted() {
        if (cameraState != CAMERA_STATE_CAMERA_STARTED)
            return;
        CameraTracker.track(appContext, 50002);
        if (mainHandler != null)
            mainHandler.post(focusCheckTask);

        scheduleFocusByMode();
    }

    /**
     * A requested pause moves the state to CREATED and posts the torch state as a GET LabeledCode
     * (1 on, 0 off); the same message arriving while started instead reconfigures the running
     * camera through restartCamera.
     */
    private void onPreviewPaused() {
        if (cameraState == CAMERA_STATE_PAUSE_REQUESTED) {
            cameraState = CAMERA_STATE_CAMERA_CREATED;
            CameraTracker.track(appContext, 50003);
            EventBus.getDefault().post(new LabeledCode("GET", isTorchOn() ? 1 : 0));
        } else if (cameraState == CAMERA_STATE_CAMERA_STARTED)
            restartCamera();
    }

    // Allow a safe way of shutting things down for all onPause() in the system
    // Release our camera, and clean up handlers and listeners
    private synchronized void releaseCamera() {
        // Each step is attempted in order. An exception in the listener and view steps stops the
        // rest of them, but the hardware camera is still released; either way the state ends as
        // UNINITIALIZED.
        try {
            disableOrientationListener();
            // Removing the sticky size event means a subscriber registering later does not receive
            // the preview size of this released camera.
            EventBus.getDefault().removeStickyEvent(PreviewSizeEvent.class);
            EventBus.getDefault().unregister(this);
            // Drops pending focus, periodic-focus and capture runnables so none of them reach the
            // camera after release.
            if (mainHandler != null)
                mainHandler.removeCallbacksAndMessages(null);
            if (cameraView != null) {
                cameraView.shutdown();
                focusing = false;
                cameraView = null;
            }
        } catch (Exception e) { //if shutdown is interrupted, it may throw an exception
            e.printStackTrace();
        }
        try {
            // Only an opened camera is cancelled and released, and its frame listener is detached
            // before release.
            if (camera.isReady()) {
                camera.cancelAutoFocus();
                camera.cancelCallbacks();
                camera.setFrameListener(null);
                camera.release();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // quitSafely ends the opener thread's looper after messages already due have been handled.
        if (initializeThread != null)
            initializeThread.quitSafely();

        // With the cache cleared, the next getParameters fetches fresh values from the next opened
        // camera.
        cachedParameters = null;
        cameraState = CAMERA_STATE_UNINITIALIZED;
    }

    // Method that restarts preview while keeping the camera open
    private void restartCamera() {
        // From CREATED this is a plain start. From STARTED it reapplies cameraSetup.configure, for
        // instance after a rotation, without stopping the preview, except below SDK 14, where
        // callbacks are cancelled and the frame listener and preview are started again.
        if (cameraState == CAMERA_STATE_CAMERA_CREATED) {
            startPreview();
        } else if (cameraState == CAMERA_STATE_CAMERA_STARTED) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 14) {
                camera.cancelCallbacks();
            }
            // The state drops to CREATED during reconfiguration, so if configure throws the
            // controller stays in CREATED, where a later startPreview can try again.
            cameraState = CAMERA_STATE_CAMERA_CREATED;
            try {
                cameraSetup.configure(contextRef.get(), camera, camera.getCameraId());

                if (sdk < 14) { //Start the surface again on older devices
                    camera.setFrameListener(cameraView);
                    camera.startPreview();
                }
                cameraState = CAMERA_STATE_CAMERA_STARTED;
            } catch (Exception e) {
                e.printStackTrace();
                CameraTracker.trackError(appContext, 50011, "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    // Used to tell the camera feed to keep going
    private void startPreview() {
        // Acts only from CREATED: configures the camera for the display, attaches the view as
        // frame listener and starts the preview; on failure the state stays CREATED and an error
        // is tracked.
        if (cameraState == CAMERA_STATE_CAMERA_CREATED) {
            try {
                cameraSetup.configure(contextRef.get(), camera, camera.getCameraId());
                camera.setFrameListener(cameraView);
                camera.startPreview();
                cameraState = CAMERA_STATE_CAMERA_STARTED;
            } catch (Exception e) {
                e.printStackTrace();
                CameraTracker.trackError(appContext, 50011, "RESULT_ERROR_STARTING_CAMERA");
            }
        }
    }

    /**
     * Nulling the listener lets the next openCamera create a fresh one.
     */
    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * Used when hardware focus or supported sizes are missing: stores capture mode 1 and goes
     * through setCaptureMode, which records it, switches a present view to still mode and posts
     * the mode.
     */
    private void useSingleShotMode() {
        captureSettings.setCaptureMode(1);
        setCaptureMode(1);
    }

    // When the display rotation changes, log it and ask for a camera restart
    private void handleRotation(int aRotation) {
        // The sensor angle passed in is not read; the display rotation is fetched on each
        // callback, so only an actual change of display rotation counts.
        Context context = contextRef.get();
        // Once an IntentHolder event has locked rotation, every change is ignored.
        if (context == null || rotationLocked)
            return;
        int newRotation = CameraTracker.getDisplayRotation(context);
        if (newRotation != rotation) {
            String s = "Rotate from ";
            s += rotation;
            s += " to ";
            s += newRotation;

            rotation = newRotation; //Save the rotation to know when it was changed
            if (mainHandler != null)
                mainHandler.removeCallbacks(focusCheckTask);
            focusing = false;
            // Each display rotation is recorded as a short report event.
            switch (rotation) {
                case Surface.ROTATION_90:
                    ReportBuilder.getInstance().markEvent("RL");
                    break;
                case Surface.ROTATION_0:
                    ReportBuilder.getInstance().markEvent("PU");
                    break;
                case Surface.ROTATION_270:
                    ReportBuilder.getInstance().markEvent("RR");
                    break;
                case Surface.ROTATION_180:
                    ReportBuilder.getInstance().markEvent("PD");
                    break;
                default:
                    break;
            }
            // 20012 is the message id that broadcastReceiver maps to restartCamera.
            CameraTracker.postEvent(appContext, 20012);
        }
    }

    private void logTorchState(boolean on) {
        ReportBuilder.getInstance().markEvent(on ? "FT" : "FF");
    }

    // Used to determine picture / preview sizes of the camera
    private boolean applySize(ImageSize aSize) {
        // Writes the given preview size, or forces single-shot mode when it is null, then asks
        // cameraSetup for a picture size that fits it within the maximum image size and aspect
        // tolerance. Returns false when parameters are unavailable or no picture size fits; in
        // that case the cached object may hold the new preview size, but setParameters is not
        // called.
        CameraSettings parameters = getParameters();

        if (parameters == null)
            return false;
        // Go ahead and set the preview size
        if (aSize != null) {
            parameters.setPreviewSize(aSize.getWidth(), aSize.getHeight());
            String mes = "Preview size = " + aSize.getWidth() + "x" + aSize.getHeight();
            // Only the first size chosen for this camera facing is stored; see savePreviewSize.
            savePreviewSize(aSize);
        } else {
            useSingleShotMode();
        }
        ImageSize psize = cameraSetup.pickPictureSize(parameters.getPictureSizes(),
                aSize,
                captureSettings.getMaxImageSize(),
                cameraConfig.getAspectRatioTolerance());
        if (psize == null)
            return false;
        parameters.setPictureSize(psize.getWidth(), psize.getHeight());
        //Actual Android-supported picture size
        String size = "Picture size = " + psize.getWidth() + "x" + psize.getHeight();

        CameraTracker.trackImageSize(appContext, psize.getWidth(), psize.getHeight());

        // Parameters reach the camera only here, once both sizes are set.
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Posts the display size as a sticky event so subscribers registering later still receive it,
     * and sizes the camera view to match.
     */
    private void publishPreviewSize() {
        ImageSize size = computePreviewSize();

        if ( size != null ) {
            EventBus.getDefault().postSticky(new PreviewSizeEvent(size.getWidth(), size.getHeight()));
            if (cameraView != null)
                cameraView.setDisplaySize( size );
        }
    }

    /**
     * Compares the screen and preview aspect ratios after turning the preview to the screen
     * orientation. Portrait example: screen 1080x1920, preview 1280x720 becomes 720x1280, both
     * ratios are 0.5625, so 1080x1920 is returned. Preview 640x480 becomes 480x640 with ratio
     * 0.75; with a tolerance below 0.1875, scale = min(1080/480, 1920/640) = min(2.25, 3.0) =
     * 2.25, giving 1080x1440, which fits inside the screen.
     */
    private ImageSize computePreviewSize() {
        CameraSettings params = getParameters();
        Context context = contextRef.get();
        if (params == null || context == null)
            return null;

        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;

        int previewW = params.getPreviewSize().getWidth();
        int previewH = params.getPreviewSize().getHeight();
        int cameraW;
        int cameraH;

        // Always use the Landscape version of camera to compare with layout
        if (CameraTracker.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            cameraW = Math.max( previewW, previewH);
            cameraH = Math.min( previewW, previewH);
        } else {
            cameraW = Math.min( previewW, previewH);
            cameraH = Math.max( previewW, previewH);
        }

        double deviceRatio = (double)screenW / (double)screenH;
        double previewRatio = (double)cameraW / (double)cameraH;
        if ( Math.abs(previewRatio - deviceRatio) > cameraConfig.getAspectRatioTolerance() ) {//If the aspect ratios are too different
            // Calculate scale so that the preview will fit inside the layout
            double scale = Math.min((double) screenW / (double) cameraW, (double) screenH / (double) cameraH);

            // The int casts truncate, so each side can fall up to one pixel short of the exact
            // scaled value.
            return new ImageSize((int) (cameraW * scale), (int) (cameraH * scale));
        }

        return new ImageSize(screenW, screenH);
    }

    // Opens the camera on a background thread
    private void initializeCamera() {
        // Does nothing unless the state is UNINITIALIZED.
        if (cameraState != CAMERA_STATE_UNINITIALIZED)
            return;

        // The camera is opened on its own thread so the main thread does not block. The camera's
        // callbacks come on this thread's looper, so it is quit when the camera is released.
        initializeThread = new HandlerThread("CameraInitializer");
        initializeThread.start();
        // Start it asynchronously
        Looper looper = initializeThread.getLooper();
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    // Decide whether software autofocus is needed
    private boolean needsSoftwareFocus() {
        // True only for a mirrored camera lacking auto, continuous-video and continuous-picture
        // focus.
        return cameraConfig.isMirrored() &&
                !autoFocusSupported && !continuousVideoSupported && !continuousPictureSupported;
    }

    /******** UI INTERACTION METHODS ********
     ****************************************/

    public boolean isTorchOn() {
        // Reads the flash mode from the cached parameters, which hold what this controller last
        // wrote. Any failure, including a null flash mode, counts as off. Each call also records
        // FT or FF in the report.
        boolean isOn = false;

        try {
            CameraSettings parameters = getParameters();
            if (parameters != null)
                isOn = parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
        }
        logTorchState(isOn);
        return isOn;
    }

    /**
     * Called directly, through message 20015 and from periodicFocusTask; without hardware
     * autofocus or a camera view it does nothing.
     */
    public void triggerPeriodicFocus () {
        if ( autoFocusSupported && (cameraView != null) ){
            // Set auto focus mode with regular interval (1.5 s)
            resetFocusTimer();
            ReportBuilder.getInstance().markEvent("SM");
        }
    }

    /******** PUBLIC METHODS *******
     *******************************/

    // Allow a safe way of initializing things for all onResumes() in a class
    public void initState() {
        // Must run before the controller handles anything; after releaseCamera has unregistered
        // from EventBus, calling it again registers anew and resets the reopen request and state.
        mainHandler = new Handler(Looper.getMainLooper());
        registerBroadcastReceiver();
        rotationLocked = false;
        restartRequested = new AtomicBoolean(false);
        EventBus.getDefault().register(this);

        brightnessCount = 0;
        cameraState = CAMERA_STATE_UNINITIALIZED;
    }

    // Opens the camera and loads its capabilities; runs on a background thread
    public void openCamera()
    {
        // Runs on the initializer thread; if opening or reading the config fails, the state stays
        // UNINITIALIZED and nothing else is loaded.
        try {
            camera.open();
            cameraConfig = camera.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            CameraTracker.trackError(appContext, 50011,
                "RESULT_ERROR_STARTING_CAMERA");
            return;
        }
        // Feature loading reads cameraConfig, so it must run after getConfig.
        loadCameraFeatures();
        // Software autofocus is used only if autoFocus is enabled and
        // hardware autofocus modes are not supported.
        if (needsSoftwareFocus())
            useSingleShotMode();
        // Size and torch probing also read cameraConfig and need the opened camera.
        loadSizeSupport();
        loadTorchSupport();
        // READY is the only state in which createCameraView builds the view.
        cameraState = CAMERA_STATE_CAMERA_READY;

        CameraTracker.track(appContext, 50000);

        // Stop and flush if we get a request to
        if (restartRequested.get()) {
            releaseCamera();
            // Clearing the flag lets the next open proceed normally.
            restartRequested.set(false);
        } else {
            // Set up listener to detect orientation change
            startOrientationListener(appContext);
        }
    }

    /**
     * Read by the view and host to know whether an autofocus pass is running.
     */
    public boolean isFocusing() {
        return focusing;
    }
    public boolean isCaptureRequested() {
        return captureRequested;
    }

    /**
     * Recomputes the display size from the current parameters and screen metrics and republishes
     * it.
     */
    public void refreshPreviewSize() {
        publishPreviewSize();
    }

    /**
     * Acts only from READY. The short VIEW_CREATED state blocks a second call while the view is
     * built; success leaves PAUSE_REQUESTED, so the following pause message moves to CREATED, and
     * failure returns to READY so the call can be retried.
     */
    protected void createCameraView() {
        if (cameraState == CAMERA_STATE_CAMERA_READY) {
            try {
                cameraState = CAMERA_STATE_CAMERA_VIEW_CREATED; // if createCameraView() is asynchronous this prevent multiple createCameraView()
                //Init and start the picture view
                cameraView = new MiSnapCamera(contextRef.get(), this, captureSettings);
                cameraState = CAMERA_STATE_PAUSE_REQUESTED;
                CameraTracker.track(appContext, 50001);
            } catch (Exception e) {
                e.printStackTrace();
                cameraState = CAMERA_STATE_CAMERA_READY;
                CameraTracker.trackError(appContext, 50011,
                    "RESULT_ERROR_CREATING_CAMERA_VIEW");
            }
        } else {
            CameraTracker.trackError(appContext, 50011,
                "RESULT_ERROR_SDK_STATE_ERROR");
        }
    }

    /**
     * Entry point for message 20008; message 20006 calls releaseCamera directly with the same
     * effect.
     */
    public void onCameraRelease() {
        releaseCamera();
    }

    /**
     * Stores only the first size seen for this camera facing; once the done flag is set, later
     * sizes are ignored and the stored values persist.
     */
    public void savePreviewSize( ImageSize size ) {
        CameraPrefs prefs = new CameraPrefs(appContext, cameraConfig.getFacing());
        if (!prefs.isPreviewSizeCalculationDone()) {
            prefs.setPreviewWidth(size.getWidth());
            prefs.setPreviewHeight(size.getHeight());
            prefs.setPreviewSizeCalculationDone(true);
        }
    }

    /**
     * Does nothing when params is null or there is no torch. Turning off also writes a flash-value
     * extra, 1 on one specific device model and 2 elsewhere, before the flash mode. Errors are
     * printed and swallowed, so callers learn the outcome only by reading isTorchOn.
     */
    public void setTorch(boolean isOn, CameraSettings params) {
        try {
            if (params != null && flashSupported) {
                String flashMode = isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;

                if (!isOn) {
                    if (Build.MODEL.contains("Behold II"))
                        params.putExtra("flash-value", 1);
                    else
                        params.putExtra("flash-value", 2);
                }

                params.setFlashMode(flashMode);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag; if the camera is still opening, openCamera releases it when the open
     * ends.
     */
    public void requestReopen() {
        restartRequested.set(true);
    }

    /**
     * Mode 1 asks for auto focus only; any other mode prefers continuous picture, then continuous
     * video, then auto. If nothing fits and the camera is not mirrored, infinity and then fixed
     * are tried; otherwise the current mode stays. Example: mode 3 on a camera with only auto and
     * infinity gives auto.
     */
    public void applyFocusMode(int focusMode)
    {
        try {
            String currentFocusMode = "";
            if ( focusMode == 1 ) {
                if (autoFocusSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
            else {
                if (continuousPictureSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                else if (continuousVideoSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                else if (autoFocusSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
            if (currentFocusMode.isEmpty() && !cameraConfig.isMirrored()) {
                if (infinityFocusSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                else if (fixedFocusSupported)
                    currentFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
            }
            if (currentFocusMode.isEmpty())
                return;

            setFocusMode(currentFocusMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets focus mode.
     */
    public boolean setFocusMode( String aMode ) {
        // Returns true only when the mode actually changed; an equal mode, missing parameters or
        // an unopened camera return false and write nothing.
        if (focusMode.equals(aMode)) {
            String m = "Focus mode is already " + aMode + ". Not changing";
        } else {
            CameraSettings parameters = getParameters();
            if (parameters != null && camera.isReady()) {
                focusMode = aMode;
                parameters.setFocusMode(aMode);
                camera.setParameters(parameters);
                String mes = "Android Focus mode is " + aMode;
                return true;
            }
        }
        return false;
    }

    /**
     * Sets JPEG pictures, NV21 preview frames and the configured JPEG quality; with no parameters
     * it changes nothing yet returns true. Errors are rethrown wrapped, so it either returns true
     * or throws.
     */
    public boolean configureFormat() throws Exception {
        try {
            CameraSettings parameters = getParameters();
            if (parameters != null)
            {
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.setJpegQuality(captureSettings.getImageQuality());
                camera.setParameters(parameters);
            }
        }
        catch (Exception e) {
            throw new Exception(e);
        }
        return true;
    }

    /**
     * A null holder is skipped and still returns true; camera errors are rethrown wrapped.
     */
    public boolean setPreviewDisplay(SurfaceHolder holder) throws Exception{
        if (holder != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                throw new Exception(e);
            }
        }
        return true;
    }

    /**
     * For a focusable config the picture size is tried first when supported, then the config's
     * preview size. Otherwise cameraSetup picks a preview size from the supported list for the
     * given view width and height, and a null pick forces single-shot mode inside applySize. If no
     * size is set an error is tracked (two errors when parameters are missing); on success the
     * display size is published.
     */
    public void configurePreviewSize(int width, int height) throws Exception{
        boolean sizeIsSet = false;
        try {
            CameraSettings parameters = getParameters();
            if (parameters != null) {
                if (cameraConfig.isFocusable()) {
                    if (hasPreferredSize)
                        sizeIsSet = applySize(cameraConfig.getPictureSize());
                    if (!sizeIsSet)
                        sizeIsSet = applySize(cameraConfig.getPreviewSize());
                }
                else {
                    ImageSize size = cameraSetup.pickPreviewSize(width, height,
                            captureSettings,
                            camera,
                            parameters.getPreviewSizes(),
                            hasPreferredSize, hasFallbackSize, cameraConfig);
                    sizeIsSet = applySize(size);
                }
            } else
                CameraTracker.trackError(appContext, 50011,
                    "RESULT_ERROR_CONFIGURING_CAMERA");
        }
        catch (Exception e) {
            throw new Exception(e);
        }

        if (!sizeIsSet) {
            CameraTracker.trackError(appContext, 50011,
                "RESULT_ERROR_CAMERA_NOT_SUFFICIENT");
        } else {
            publishPreviewSize();
        }
    }

    /**
     * Mode 0 forces the torch off and mode 2 forces it on, both setting flashOverride so
     * brightness changes leave it alone; mode 1 starts with the torch on but clears the override
     * so analyzer results may switch it. Other values change nothing. Errors are rethrown wrapped.
     */
    public boolean applyFlashMode() throws Exception{
        try {
            if (flashSupported) {
                // Off (0), Auto (1) and On (2) modes
                int mode = captureSettings.getTorchMode();
                switch(mode) {
                    case 0 :
                        ReportBuilder.getInstance().markEvent("FF");
                        flashOverride = true;
                        setTorch(false, getParameters());
                        break;
                    case 1 :
                        ReportBuilder.getInstance().markEvent("FO");
                        flashOverride = false;
                        setTorch(true, getParameters());
                        break;
                    case 2 :
                        ReportBuilder.getInstance().markEvent("FT");
                        flashOverride = true;
                        setTorch( true, getParameters() );
                        break;
                    default:
                }
            }

        } catch (Exception e) {
            throw new Exception(e);
        }
        return true;
    }

    /**
     * Registers on the app-local broadcast manager for both actions; onReceive reads the message
     * id from a different extra for each action.
     */
    void registerBroadcastReceiver() {
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("CAMERA__MANAGER_BROADCASTER");
        broadcastFilter.addAction("UI_FRAGMENT_BROADCASTER");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
        manager.registerReceiver(broadcastReceiver, broadcastFilter);
        receiverRegistered.set(true);
    }

    /**
     * Dispatcher for lifecycle, focus and torch steps. Unknown ids, and the id 0 that results when
     * the extra is missing, are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            if (!receiverRegistered.get())
                return;
            // Only the camera-manager action carries a parameter; for UI messages messageParam1
            // stays -1, which handleLightChange treats as no change.
            int messageId = -1;
            int messageParam1 = -1;
            if (context == null || intent == null)
                return;
            String action = intent.getAction();
            if(action.equals("CAMERA__MANAGER_BROADCASTER")) {
                messageId = intent.getIntExtra("CAM_BROADCAST_MESSAGE_ID", 0);
                messageParam1 = intent.getIntExtra("CAM_BROADCAST_MESSAGE_PARAM1", -1);
            } else if(action.equals("UI_FRAGMENT_BROADCASTER")) {
                messageId = intent.getIntExtra("UI_FRAGMENT_BROADCAST_MESSAGE_ID", 0);
            }
            switch (messageId) {
                case 20000:
                    initializeCamera();
                    break;
                case 20001:
                    createCameraView();
                    break;
                case 20003:
                    startPreview();
                    break;
                case 20004:
                    onPreviewStarted();
                    break;
                case 20006:
                    String s = TAG;
                    releaseCamera();
                    break;
                case 20008:
                    onCameraRelease();
                    break;
                case 20009:
                    onPreviewPaused();
                    break;
                case 20011:
                    requestFocusOnce();
                    break;
                case 20012:
                    restartCamera();
                    break;
                case 20013:
                    turnTorchOn();
                    break;
                case 20014:
                    turnTorchOff();
                    break;
                case 20015:
                    triggerPeriodicFocus();
                    break;
                case 20016:
                    handleLightChange( messageParam1 );
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flips the torch only when its state differs from the wanted one, re-reads it and posts the
     * result as a SET LabeledCode (1 on, 0 off); with no torch it posts -1. Example: torch off and
     * acceptReadability true calls setTorch(true) and posts 1 if the write took effect. isTorchOn
     * and logTorchState both record report events, so one call can record the state several times.
     */
    public void setTorchMode( boolean acceptReadability, boolean override ) {
        // Regardless of auto or manual mode, override depends on the caller
        if (override)
            flashOverride = true;

        if( flashSupported )
        {
            boolean isOn = isTorchOn();
            if( isOn != acceptReadability )
            {
                setTorch( !isOn, getParameters() );
                isOn = isTorchOn();
                logTorchState( isOn );
                EventBus.getDefault().post(new LabeledCode("SET", isOn ? 1 : 0));
            } else {
                logTorchState( acceptReadability );
                EventBus.getDefault().post(new LabeledCode("SET", acceptReadability ? 1 : 0));
            }
        }
        else
        {
            logTorchState( false );
            // No torch available: report -1
            EventBus.getDefault().post(new LabeledCode("SET", -1));
        }
    }

    /**
     * Takes the picture after the delay set in onAutoFocus. On a failure the preview frames flow
     * again, so a later capture can try once more.
     */
    Runnable postFocusTask = new Runnable() {
        @Override
        public void run() {
            try {
                camera.takePicture(cameraView);
            } catch (Exception e) {
                e.printStackTrace();
                camera.setFrameListener(cameraView);
            }
        }
    };

    /**
     * Schedules focus to repeat with regular intervals
     * @param  intervalMS
     */
    public void scheduleFocus( int intervalMS ) {
        // Storing the interval makes each onAutoFocus queue the next pass; the post below starts a
        // pass now unless one is running.
        autoFocusInterval = intervalMS;
        if (mainHandler != null)
            mainHandler.post( focusCheckTask );
    }

    /**
     * Listens for orientation change
     * @param aContext
     */
    void startOrientationListener(Context aContext) {
        // Each sensor callback goes to handleRotation, which acts only when the display rotation
        // differs from the stored one.
        orientationListener = new OrientationEventListener(aContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleRotation(orientation);
            }
        };
        orientationListener.enable();
    }

    /**
     * Posted by scheduleFocusByMode for focus mode 3 after the forced focus delay; runs
     * triggerPeriodicFocus once, which then sets up the 1500 ms repeat.
     */
    Runnable periodicFocusTask = new Runnable() {
        @Override
        public void run() {
            triggerPeriodicFocus();
        }
    };

    /**
     * Switches to auto focus and sets the 1500 ms repeat, starting the first pass at once.
     */
    public void resetFocusTimer() {
        applyFocusMode(1);
        scheduleFocus(MSG_LONG_DELAY);
    }

    /**
     * Mode 1 repeats autofocus every 1500 ms; mode 3 waits the configured forced delay, replacing
     * any pending wait, and then starts the 1500 ms repeat; mode 4 repeats every 4000 ms. Other
     * modes schedule nothing, and nothing happens without hardware autofocus, a view or the
     * handler.
     */
    public void scheduleFocusByMode() {
        if(!autoFocusSupported || (cameraView==null) ||  (mainHandler==null) )
            return;

        if(captureSettings.getFocusMode() == 1)
            resetFocusTimer();
        else if(captureSettings.getFocusMode() == 3) {
            mainHandler.removeCallbacks(periodicFocusTask);
            mainHandler.postDelayed(periodicFocusTask, captureSettings.getForcedFocusDelay());
        } else if(captureSettings.getFocusMode() == 4)
            scheduleFocus(4000);
    }

    /**
     * A parameter of 1 switches a video-mode view to still mode and 2 switches a still-mode view
     * to video mode; other values, or a view already in that mode, change nothing. setCaptureMode
     * passes its capture mode here. After a switch, the running autofocus is cancelled, focus is
     * rescheduled and the configured focus mode reapplied.
     */
    public void handleLightChange( int messageParam1 ) {
        boolean changeMode = false;

        if (cameraView == null)
            return;
        CaptureSettings profile = cameraView.captureSettings;
        if (profile == null)
            return;

        if(messageParam1 == 1 &&
            profile.isVideoCaptureMode()) {
            cameraView.switchToStillMode();
            changeMode = true;
        } else if(messageParam1 == 2 &&
            !cameraView.captureSettings.isVideoCaptureMode()) {
            cameraView.switchToVideoMode();
            changeMode = true;
        }

        if (changeMode) {
            focusing = false; // Clear timer on mode change
            camera.cancelAutoFocus();
            scheduleFocusByMode();
            applyFocusMode(captureSettings.getFocusMode());
        }
    }

    /**
     * Acts only in torch mode 1, with the torch on and no override; passing override false keeps
     * flashOverride unset, so a later dark run can turn the torch back on.
     */
    public void turnTorchOff() {
        if( ((captureSettings.getTorchMode() == 1 ) &&
                isTorchOn()) && (!flashOverride)) {
            setTorchMode(false, false);
        }
    }

    // Reconfigures the camera if its rotation no longer matches the display orientation
    void checkOrientation() {
        // Parameters are read from the camera, not from cachedParameters, so the rotation compared
        // is the one the camera currently holds.
        CameraSettings parameters = this.camera.getParameters();
        Context context = contextRef.get();
        if (parameters != null && context != null
                && cameraSetup.computeRotation(context, this.camera.getCameraId()) != parameters.getRotation()) {
            cameraSetup.configure(context, camera, camera.getCameraId());
        }
    }

    /**
     * Counterpart for dark frames: acts only in torch mode 1, with the torch off and no override.
     */
    public void turnTorchOn() {
        if( (captureSettings.getTorchMode() == 1 ) &&
            !isTorchOn() && !flashOverride )
        setTorchMode(true, false);
    }

    /**
     * Any value other than 1 is recorded as SA. The mode is stored, the view switched through
     * handleLightChange, and a Value event carries the new mode to subscribers.
     */
    public void setCaptureMode( int aCaptureMode ) {
        if ( aCaptureMode == 1 ) // Publish scene mode: Single / AutoFocus
            ReportBuilder.getInstance().markEvent("SS");
        else
            ReportBuilder.getInstance().markEvent("SA");

        captureSettings.setCaptureMode( aCaptureMode );
        handleLightChange( aCaptureMode );
        EventBus.getDefault().post(new Value(aCaptureMode));
    }

    /**
     * Probes focus modes the first time for this facing and stores them with a done flag; later
     * opens read the stored flags instead. If the camera is not open, the flags keep their
     * previous values.
     */
    public void loadCameraFeatures()
    {
        if (!camera.isReady() || (appContext == null))
            return;
        CameraPrefs prefs = new CameraPrefs(appContext, cameraConfig.getFacing());
        if (!prefs.isFocusCalculationDone()) {
            CameraCapabilities.FocusFlags focusFlags = featureDetector.getFeatures(camera.getParameters(), cameraConfig.getFacing());
            autoFocusSupported = focusFlags.isAutoFocus();
            continuousVideoSupported = focusFlags.isContinuousVideo();
            continuousPictureSupported = focusFlags.isContinuousPicture();
            infinityFocusSupported = focusFlags.isInfinity();
            fixedFocusSupported = focusFlags.isFixed();

            prefs.setAutoFocusSupported(autoFocusSupported);
            prefs.setVideoFocusSupported(continuousVideoSupported);
            prefs.setPictureFocusSupported(continuousPictureSupported);
            prefs.setInfinityFocusSupported(infinityFocusSupported);
            prefs.setFixedFocusSupported(fixedFocusSupported);
            prefs.setFocusCalculationDone(true);
        } else {
            autoFocusSupported = prefs.isAutoFocusSupported();
            continuousVideoSupported = prefs.isVideoFocusSupported();
            continuousPictureSupported = prefs.isPictureFocusSupported();
            infinityFocusSupported = prefs.isInfinityFocusSupported();
            fixedFocusSupported = prefs.isFixedFocusSupported();
        }
    }

    /**
     * Same probe-once scheme for whether the config's picture and preview sizes are supported;
     * when neither is, single-shot mode is forced on each open.
     */
    public void loadSizeSupport() {
        if (!camera.isReady() || (appContext == null))
            return;

        CameraPrefs prefs = new CameraPrefs(appContext, cameraConfig.getFacing());
        if (!prefs.isResoCalculationDone()) {
            hasPreferredSize = featureDetector.supportsSize(camera.getParameters(),
                    cameraConfig.getPictureSize());
            hasFallbackSize = featureDetector.supportsSize(camera.getParameters(),
                    cameraConfig.getPreviewSize());

            prefs.setHighResSupported(hasPreferredSize);
            prefs.setLowResSupported(hasFallbackSize);

            prefs.setResoCalculationDone(true);
        } else {
            hasPreferredSize = prefs.isHighResSupported();
            hasFallbackSize = prefs.isLowResSupported();
        }

        if(!hasPreferredSize && !hasFallbackSize)
            useSingleShotMode();
    }

    /**
     * Same probe-once scheme for torch support; flashSupported gates setTorch, setTorchMode and
     * applyFlashMode.
     */
    public void loadTorchSupport() {
        if (!camera.isReady() || (appContext == null))
            return;

        CameraPrefs prefs = new CameraPrefs(appContext, cameraConfig.getFacing());
        if (!prefs.isTorchCalculationDone()) {
            flashSupported = featureDetector.hasTorch(camera.getParameters());
            prefs.setTorchSupported(flashSupported);
            prefs.setTorchCalculationDone(true);
        } else {
            flashSupported = prefs.isTorchSupported();
        }
    }

    // Unregisters the broadcast receiver and releases the camera
    public void onPause() {
        // The receiver is unregistered before release, so no broadcast restarts the camera while
        // it is being released. A camera still opening on its thread is released when the open
        // ends; initState clears that request again.
        if(broadcastReceiver != null && receiverRegistered.get()) {
            // Unregistering first keeps any broadcast handled from now on from restarting the
            // camera during release.
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver);
            receiverRegistered.set(false);
        }
        restartRequested.set(true);
        releaseCamera();
    }

    /**
     * Starts one autofocus pass unless one is running or the camera is closed: it saves the
     * current focus mode, forces auto focus and marks focusing before calling autoFocus.
     * onAutoFocus then either takes a picture or restores the saved mode.
     */
    Runnable focusCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                String mes = "autoFocus received:mFocusing " + focusing;
                if ((!focusing) && camera.isReady()) { // start focus only if it is possible
                    if (mainHandler != null) {
                        mainHandler.removeCallbacks(focusCheckTask); // ensure turn off any previous focus request
                        savedFocusMode = focusMode;
                        applyFocusMode(1);
                        mes = TAG;
                        focusing = true;
                        camera.autoFocus(CameraController.this);
                        ReportBuilder.getInstance().markEvent("TF");
                    }
                }
            } catch (Exception e) {
                // a failed pass must not block the next ones
                e.printStackTrace();
                focusing = false;
            }
        }
    };

    // This is where you handle the re-focused image, and fire the picture callback if necessary
    @Override
    public void onAutoFocus(boolean acceptReadability, Camera aCamera) {
        String s = "autoFocus ends. science Focused = " + acceptReadability;
        // Cleared first so the next focusCheckTask can start, whatever happens below.
        focusing = false;

        if (captureRequested) {
            captureRequested = false; // one picture per request
            // Delay before the picture: 0 ms when getUseFrontCamera is nonzero, otherwise 100 ms,
            // or 600 ms on SDK 23 and later.
            int timerDelay = 0;
            if(captureSettings.getUseFrontCamera() == 0) {
                timerDelay = 100;
                if(Build.VERSION.SDK_INT >= 23)
                    timerDelay = 600;
            }

            camera.setFrameListener(null); // stop delivering frames before the picture is taken
            if (mainHandler != null)
                mainHandler.postDelayed(postFocusTask, timerDelay);
        }
        else
            setFocusMode( savedFocusMode );

        // Removing first keeps a single pending pass when several callbacks or posts overlap.
        if ((autoFocusInterval > 0) && (mainHandler != null)) {
            mainHandler.removeCallbacks(focusCheckTask);
            mainHandler.postDelayed(focusCheckTask, autoFocusInterval); //schedule next autofocus
        }
        // focusOnce reports only the first pass that ends after a Sentinel event.
        if (focusOnce) {
            String mesG = "OnAutoFocusOnce. Current mode = " + captureSettings.getFocusMode();
            EventBus.getDefault().post( new Flag(acceptReadability) );  //send focus status to the host app
            focusOnce = false;
        }
    }

    /**
     * 20013 and 20014 are the message ids broadcastReceiver maps to turnTorchOn and turnTorchOff.
     * Example: dark, dark, bright gives counts 1, 2, -1; two more bright frames reach -3, post
     * 20014, and the reset at the end returns the count to 0, so three more bright frames are
     * needed for the next request.
     */
    @Subscribe
    public void onEvent(AnalyzerResult aResult) {
        // When the document is well framed, ask to turn the torch on or off
        // after three frames in a row that are too dark or too bright.
        if (aResult.passed(AnalyzerFeature.FOUR_CORNER_CONFIDENCE) &&
                aResult.passed(AnalyzerFeature.MIN_PADDING) &&
                aResult.passed(AnalyzerFeature.HORIZONTAL_MINFILL)) {
            if (aResult.passed(AnalyzerFeature.MAX_BRIGHTNESS)) {
                if (aResult.passed(AnalyzerFeature.MIN_BRIGHTNESS)){
                    brightnessCount = 0;
                    return;
                }
                else {
                    // Dark frames count up from 0 and bright frames down from 0, so a frame of the
                    // other kind starts a new run.
                    brightnessCount = Math.max(brightnessCount, 0) + 1;
                    if (brightnessCount < 3)
                        return; // Wait for three dark frames in a row
                    CameraTracker.postEvent(appContext, 20013);
                }
            }
            else {
                brightnessCount = Math.min(brightnessCount, 0) - 1;
                if (brightnessCount > -3)
                    return; // Wait for three bright frames in a row
                CameraTracker.postEvent(appContext, 20014);

            }
        }
        // Reached when the frame is not well framed or after a torch request was posted; either
        // way the run starts over.
        brightnessCount = 0;
    }
    @Subscribe
    public void onEvent(Sentinel sentinel) {
        if (!focusOnce) { // onAutoFocus() checks this focusOnce field.
            String mes = "AutoFocusOnce. Current mode = " + captureSettings.getFocusMode();
            // A second Sentinel before that pass ends is ignored, so at most one Flag is posted
            // per pass.
            focusOnce = true;
            if (mainHandler != null) {
                mainHandler.post(focusCheckTask);
            }
        }
    }

    @Subscribe
    public void onEvent(IntentHolder intent) {
        rotationLocked = true; //Lock rotation to prevent automatically restarting camera during photo evaluation
    }

    /**
     * GET replies with a LabeledCode under the same method name. SET goes through setTorchMode
     * with override true, so later brightness changes stop switching the torch.
     */
    @Subscribe
    public void onEvent(Request request) {
        if(request.method.equals("GET")) {
            int torch = 1;
            if(appContext != null) {
                // -1 when flash isn't supported, 0 when it is off
                if(!flashSupported)
                    torch = -1;
                else if(!isTorchOn())
                    torch = 0;
            } else
                torch = 0;

            EventBus.getDefault().post( new LabeledCode(request.method, torch));
        } else if (request.method.equals("SET")) {
            setTorchMode(request.enabled, true);
        }
    }

    /**
     * Parameters are fetched from the camera once and then reused; later calls return the same
     * object until the camera is released or a fetch fails, which reset it to null. Callers that
     * change values must pass this object back through camera.setParameters for the change to
     * take effect.
     */
    public CameraSettings getParameters() {
        try {
            if (cachedParameters == null && camera.isReady())
                cachedParameters = camera.getParameters();
        } catch (Exception e) {
            e.toString();
            // A failed fetch returns null, which callers treat as camera not ready; the next call
            // tries again.
            cachedParameters = null;
            return null;
        }
        return cachedParameters;
    }

    /**
     * Null until createCameraView succeeds and again after release.
     */
    public MiSnapCamera getCameraView() {
        return cameraView;
    }

    /**
     * Returns the same view object, typed as a SurfaceView.
     */
    public SurfaceView getSurfaceView() {
        return cameraView;
    }
}
