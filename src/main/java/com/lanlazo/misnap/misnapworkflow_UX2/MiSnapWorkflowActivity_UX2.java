/*
 * Runs one document capture: it parses the job settings, sets up the workflow layout, and either
 * shows the first-time manual tutorial or goes straight to the camera. Once camera permission is
 * held it builds a CameraController over a native, file or replay device and sends command 20000;
 * status broadcasts then add the camera view or end with an error code. EventBus events switch the
 * capture mode, report a barcode timeout or deliver a named result. Help, tutorial and timeout
 * fragments are added over the container under one tag and answer through the listener methods,
 * which close the screen, start capture, re-show the overlay or cancel.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanlazo.misnap.barcode.scan.BarcodeOptions;
import com.lanlazo.misnap.camera.CameraController;
import com.lanlazo.misnap.camera.CameraDevice;
import com.lanlazo.misnap.camera.FileCamera;
import com.lanlazo.misnap.camera.MiSnapCamera;
import com.lanlazo.misnap.camera.NativeCamera;
import com.lanlazo.misnap.camera.PictureCallback;
import com.lanlazo.misnap.camera.ReplayCamera;
import com.lanlazo.misnap.config.AnalyzerSettings;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.config.DocumentType;
import com.lanlazo.misnap.config.FrameLoaderParameters;
import com.lanlazo.misnap.config.IntentUtils;
import com.lanlazo.misnap.misnapworkflow.helpers.ToggleHelper;
import com.lanlazo.misnap.misnapworkflow.ui.screen.FTManualTutorialFragment;
import com.lanlazo.misnap.misnapworkflow.ui.screen.ManualHelpFragment;
import com.lanlazo.misnap.misnapworkflow.ui.screen.VideoHelpFragment;
import com.lanlazo.misnap.misnapworkflow.ui.screen.VideoTimeoutFragment;
import com.lanlazo.misnap.misnapworkflow_UX2.speech.SpeechAnnouncer;
import com.lanlazo.misnap.misnapworkflow_UX2.ui.overlay.BarcodeOverlayFragment;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.values.IntentHolder;
import com.lanlazo.misnap.values.NamedValue;
import com.lanlazo.misnap.values.Sentinel;
import com.lanlazo.misnap.values.Value;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures one document picture for the job settings in the intent extra
 * "misnap.lanlazo.com.JobSettings" and returns it: RESULT_OK with "com.lanlazo.misnap.ResultCode"
 * ("SuccessVideo" for automatic capture, "SuccessStillCamera" for the capture button, else the
 * error) and the JPEG in "com.lanlazo.misnap.PICTURE"; RESULT_CANCELED when the user cancels.
 */
public class MiSnapWorkflowActivity_UX2 extends AppCompatActivity implements PictureCallback,
        FTManualTutorialFragment.TutorialActionListener, ManualHelpFragment.HelpActionListener,
        VideoHelpFragment.HelpListener, VideoTimeoutFragment.TimeoutListener {
    public static final String EXTRA_RESULT_CODE = "com.lanlazo.misnap.ResultCode";
    public static final String EXTRA_PICTURE = "com.lanlazo.misnap.PICTURE";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Tags under which closeScreen and showOverlay find the current screen fragment and the
     * barcode overlay.
     */
    private static final String TAG_SCREEN = "misnap.screen";
    private static final String TAG_OVERLAY = "misnap.overlay";

    private JSONObject jobSettings;
    private CaptureSettings captureSettings;
    private DocumentType documentType;
    /**
     * Non-null only while a camera session is open; openCamera and onResume test it to decide
     * whether to open one, and releaseCamera sets it back to null.
     */
    private CameraController controller;
    private SpeechAnnouncer speechAnnouncer;
    private ViewGroup container;
    private View captureButton;
    /**
     * Starts from the job settings and is overwritten by the Value event; it picks the result code
     * and whether the capture button shows.
     */
    private boolean videoMode;
    /**
     * Set once capture starts and never cleared here, so onResume reopens the camera only after
     * the tutorial is done.
     */
    private boolean capturing;

    /** Status of the camera session: ready, view created, error. */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id reads as 0, which falls to default and is ignored.
            switch (intent.getIntExtra(CameraTracker.EXTRA_MESSAGE_ID, 0)) {
                case 50000:
                    // Status 50000 is answered by sending command 20001 back to the controller.
                    CameraTracker.postEvent(context, 20001);
                    break;
                case 50001:
                    showCameraView();
                    break;
                case 50011:
                    // The error text becomes the result code, returned with RESULT_OK and no
                    // picture.
                    finishWithResultCode(intent.getStringExtra(CameraTracker.EXTRA_ERROR));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing or unparsable job settings end the activity with RESULT_CANCELED before any
        // view, receiver or EventBus registration exists; onDestroy relies on speechAnnouncer
        // still being null then.
        if (IntentUtils.isJobSettingsMissing(getIntent())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            jobSettings = new JSONObject(getIntent().getStringExtra("misnap.lanlazo.com.JobSettings"));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Document type and the starting capture mode both come from the parsed settings.
        captureSettings = new CaptureSettings(jobSettings);
        documentType = new DocumentType(captureSettings.getDocumentType());
        videoMode = captureSettings.isVideoCaptureMode();

        setContentView(LayoutIds.workflow);
        // The container holds the camera view at index 0 with fragments added on top of it.
        container = findViewById(ViewIds.workflowContainer);
        captureButton = findViewById(ViewIds.captureButton);
        // The button does not take the picture; it sends command 20011 to the controller as a
        // local broadcast.
        captureButton.setOnClickListener(v -> CameraTracker.postEvent(this, 20011));
        // The help screen is chosen by videoMode as it is at tap time, with the check variant for
        // check documents.
        findViewById(ViewIds.helpButton).setOnClickListener(v -> showScreen(videoMode
                ? VideoHelpFragment.newInstance(documentType.isCheck())
                : ManualHelpFragment.newInstance(documentType.isCheck())));

        speechAnnouncer = new SpeechAnnouncer(this);
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter(CameraTracker.ACTION));

        // Only manual capture shows the tutorial, and only while its toggle for this document type
        // is on; capture then starts when the tutorial calls onNextRequested.
        if (!videoMode && ToggleHelper.isEnabled(this, documentType))
            showScreen(FTManualTutorialFragment.newInstance(documentType, getResources().getConfiguration().orientation));
        else
            startCapture();
    }

    private void startCapture() {
        // Set before asking for permission; if both onRequestPermissionsResult and onResume then
        // call openCamera, its null check keeps it to one controller.
        capturing = true;
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA)
            return;
        // An empty result or a denial finishes without a result, which the caller receives as
        // canceled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            finish();
    }

    private void openCamera() {
        // Keeps a second controller from being built for a session already open.
        if (controller != null)
            return;
        controller = new CameraController(this, createDevice(), jobSettings);
        // Barcode documents get the overlay fragment as soon as the controller exists.
        if (documentType.isBarcodes())
            showOverlay();
        // Command 20000 starts the session; the camera view is added only when status 50001 comes
        // back.
        CameraTracker.postEvent(this, 20000);
    }

    /** Frames from a file or a replay folder when the job settings name one, else the camera. */
    private CameraDevice createDevice() {
        FrameLoaderParameters frames = captureSettings.getFrameLoaderParameters();
        if (frames == null)
            return new NativeCamera(this, captureSettings);
        // A value of 0 means the back camera, any other value the front one.
        boolean backCamera = captureSettings.getUseFrontCamera() == 0;
        // The analyzer settings choose replay over a plain file source; both get the same path,
        // type, location, camera side and orientation.
        if (new AnalyzerSettings(jobSettings).isScienceReplay())
            return new ReplayCamera(this, frames.getPath(), frames.getFileType(), frames.getFileLocation(),
                    backCamera, frames.getOrientation());
        return new FileCamera(this, frames.getPath(), frames.getFileType(), frames.getFileLocation(),
                backCamera, frames.getOrientation());
    }

    private void showCameraView() {
        MiSnapCamera cameraView = controller == null ? null : controller.getCameraView();
        // Without a session there is nothing to add, and a view that already has a parent is left
        // alone, so a repeated 50001 does not add it twice.
        if (cameraView == null || cameraView.getParent() != null)
            return;
        // a tap focuses once
        cameraView.setOnClickListener(v -> EventBus.getDefault().post(new Sentinel()));
        // Index 0 puts the preview beneath every fragment already in the container.
        container.addView(cameraView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The capture button appears only now, and only in manual mode.
        captureButton.setVisibility(videoMode ? View.GONE : View.VISIBLE);
    }

    private void releaseCamera() {
        if (controller == null)
            return;
        // The view is fetched before onPause and then removed, so the next session can add its
        // own.
        MiSnapCamera cameraView = controller.getCameraView();
        controller.onPause();
        if (cameraView != null)
            container.removeView(cameraView);
        // Clearing the controller lets onResume build a fresh one.
        controller = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only after capture has begun, with no session open and permission still held.
        if (capturing && controller == null && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause ends the camera session; a later onResume opens a new one.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // speechAnnouncer is set only after parsing succeeded, together with both registrations,
        // so it marks whether there is anything to undo.
        if (speechAnnouncer != null) {
            speechAnnouncer.release();
            EventBus.getDefault().unregister(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onPicture(byte[] jpeg) {
        // setResult and finish run on the UI thread whichever thread delivers the picture.
        runOnUiThread(() -> {
            // The code reflects videoMode when the picture arrives, so after a Value event that
            // switched to single shot the result is "SuccessStillCamera".
            Intent result = new Intent()
                    .putExtra(EXTRA_RESULT_CODE, videoMode ? "SuccessVideo" : "SuccessStillCamera")
                    .putExtra(EXTRA_PICTURE, jpeg);
            // keeps the camera from restarting on a rotation while the picture is handed back
            EventBus.getDefault().post(new IntentHolder(result));
            setResult(RESULT_OK, result);
            finish();
        });
    }

    private void finishWithResultCode(String resultCode) {
        // Errors and named results also come back as RESULT_OK; callers tell them from success
        // only by the result code extra.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CODE, resultCode));
        finish();
    }

    /** The capture mode the camera settled on (single shot when it cannot focus or size the preview). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Value captureMode) {
        // A value of 2 means video; any other value is single shot and brings the capture button
        // back.
        videoMode = captureMode.value == 2;
        // The button is touched only once the camera view exists, since showCameraView is what
        // first shows it.
        if (controller != null && controller.getCameraView() != null)
            captureButton.setVisibility(videoMode ? View.GONE : View.VISIBLE);
    }

    /** The barcode overlay timed out. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BarcodeOptions options) {
        // Puts the timeout screen over the camera; its retry and cancel answers arrive in onRetry
        // and onCancel.
        showScreen(VideoTimeoutFragment.newInstance(documentType.isCheck()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue result) {
        // The event's name is returned as the result code.
        finishWithResultCode(result.name);
    }

    private void showOverlay() {
        FragmentManager fragments = getSupportFragmentManager();
        FragmentTransaction transaction = fragments.beginTransaction();
        Fragment old = fragments.findFragmentByTag(TAG_OVERLAY);
        // Any old overlay is removed in the same transaction, so a retry replaces it rather than
        // stacking a second one.
        if (old != null)
            transaction.remove(old);
        transaction.add(ViewIds.workflowContainer, new BarcodeOverlayFragment(), TAG_OVERLAY).commit();
    }

    private void showScreen(Fragment screen) {
        // add keeps the camera view underneath; closeScreen later removes the screen by its tag.
        getSupportFragmentManager().beginTransaction().add(ViewIds.workflowContainer, screen, TAG_SCREEN).commit();
    }

    private void closeScreen() {
        Fragment screen = getSupportFragmentManager().findFragmentByTag(TAG_SCREEN);
        // With no screen shown this does nothing.
        if (screen != null)
            getSupportFragmentManager().beginTransaction().remove(screen).commit();
    }

    private void cancel() {
        // Shared by onClose, onDismiss and onCancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Tutorial finished: remove it and begin capture, asking for permission if needed.
     */
    @Override
    public void onNextRequested() {
        closeScreen();
        startCapture();
    }

    /**
     * Help dismissed: only the screen closes and the session keeps running.
     */
    @Override
    public void onContinue() {
        closeScreen();
    }

    @Override
    public void onClose() {
        cancel();
    }

    @Override
    public void onDismiss() {
        cancel();
    }

    /**
     * Timeout retry removes the timeout screen and adds a fresh barcode overlay.
     */
    @Override
    public void onRetry() {
        closeScreen();
        showOverlay();
    }

    @Override
    public void onCancel() {
        cancel();
    }
}
