/*
 * Runs MiSnapWorkflowActivity_UX2 end to end under Robolectric, with job settings that make it
 * read frames from check.jpg, and checks the result it sets when it finishes. Each test launches
 * the activity through launch(), which keeps its controller so tearDown can pause, stop and
 * destroy it. startPreview waits for the camera view to join the workflow container and sizes its
 * surface by hand; clicks and idle calls then move the main looper on. The test instance also
 * subscribes to Descriptor posts, collecting their labels in spoken for the tutorial check.
 */
package com.lanlazo.misnap.misnapworkflow_UX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanlazo.misnap.camera.MiSnapCamera;
import com.lanlazo.misnap.config.DocumentType;
import com.lanlazo.misnap.misnapworkflow.helpers.ToggleHelper;
import com.lanlazo.misnap.values.Descriptor;
import com.lanlazo.misnapcontroller.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives real bitmap decoding, which the colour checks on the returned picture
 * and on button icons need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowActivityTest {
    /**
     * Every activity launched in a test, each torn down at its end so none outlives the test.
     */
    private final List<ActivityController<MiSnapWorkflowActivity_UX2>> started = new ArrayList<>();
    /**
     * Labels of the Descriptor events, in order of posting.
     */
    private final List<String> spoken = new ArrayList<>();

    /**
     * Public, as EventBus requires. It receives posts only while the test instance is registered.
     */
    @Subscribe
    public void on(Descriptor descriptor) {
        spoken.add(descriptor.label);
    }

    @Before
    public void setUp() {
        // Camera permission is granted before any launch, and the test is registered on the
        // default bus for its own length only.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<MiSnapWorkflowActivity_UX2> controller : started)
            controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
    }

    /** Job settings as MiSnapModule builds them, served by a FileCamera on check.jpg. */
    private static JSONObject jobSettings(String docType) throws Exception {
        // The frame loader parameters go in as a JSON string nested inside the settings. The image
        // quality here is 50.
        return new JSONObject()
                .put("MiSnapRequestOCR", 0).put("MiSnapAllowScreenshots", 1).put("MiSnapFocusMode", 4)
                .put("AppVersion", "4.4.0").put("MiSnapDocumentType", docType).put("MiSnapImageQuality", 50)
                .put("MiSnapFrameLoaderParameters", new JSONObject().put("GENERATOR_KEY", 0).put("FILETYPE_KEY", 100)
                        .put("FILELOCATION_KEY", 201).put("ORIENTATION", 0).put("PATH_KEY", "check.jpg").toString());
    }

    private MiSnapWorkflowActivity_UX2 launch(JSONObject settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiSnapWorkflowActivity_UX2.class);
        // Null settings leave the extra off, which the cancel test relies on.
        if (settings != null)
            intent.putExtra("misnap.lanlazo.com.JobSettings", settings.toString());
        ActivityController<MiSnapWorkflowActivity_UX2> controller =
                Robolectric.buildActivity(MiSnapWorkflowActivity_UX2.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the camera to open and its view to join the screen, then lets the window make its surface. */
    private static void startPreview(Activity activity) throws Exception {
        ViewGroup container = activity.findViewById(R.id.misnapWorkflowContainer);
        // Polls up to 500 rounds of 10 ms, idling the looper each time, until the container's
        // first child is a MiSnapCamera.
        for (int i = 0; i < 500 && !(container.getChildAt(0) instanceof MiSnapCamera); i++) {
            Thread.sleep(10);
            idle(0);
        }
        MiSnapCamera camera = (MiSnapCamera) container.getChildAt(0);
        // The surface callbacks are called by hand: first created, then changed to 1280x720. Each
        // is followed by idle(0).
        camera.surfaceCreated(camera.getHolder());
        idle(0);
        camera.surfaceChanged(camera.getHolder(), 0, 1280, 720);
        idle(0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the test looks at the screen.
        idle(0);
    }

    private static void assertPictureOfTheCheck(ShadowActivity shadow, String resultCode) {
        // Checks for success, for the given result code string, and that the PICTURE extra decodes
        // to an image with a strongly red centre.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(resultCode, shadow.getResultIntent().getStringExtra("com.lanlazo.misnap.ResultCode"));
        byte[] jpeg = shadow.getResultIntent().getByteArrayExtra("com.lanlazo.misnap.PICTURE");
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 200);
    }

    @Test
    public void automaticCaptureReturnsThePictureWhenTheFramePasses() throws Exception {
        // No capture mode is given, so the check front takes its default video mode and captures
        // on its own within 2 seconds of looper time.
        MiSnapWorkflowActivity_UX2 activity = launch(jobSettings("CheckFront"));
        startPreview(activity);
        idle(2000);
        assertTrue(activity.isFinishing());
        assertPictureOfTheCheck(shadowOf(activity), "SuccessVideo");
    }

    @Test
    public void manualCaptureTakesThePictureOnTheButton() throws Exception {
        ToggleHelper.setEnabled(RuntimeEnvironment.getApplication(), false, new DocumentType("CheckFront"));
        MiSnapWorkflowActivity_UX2 activity = launch(jobSettings("CheckFront").put("MiSnapCaptureMode", 1));
        startPreview(activity);
        idle(2000);
        // After 2 seconds of frames the activity is still open: in capture mode 1, only the button
        // takes the picture.
        assertFalse(activity.isFinishing());

        click(activity, R.id.misnapCaptureButton);
        idle(1000);
        assertPictureOfTheCheck(shadowOf(activity), "SuccessStillCamera");
    }

    @Test
    public void missingSettingsAndCancellingReturnCanceled() throws Exception {
        // Launched without the settings extra, the activity finishes at once as canceled.
        MiSnapWorkflowActivity_UX2 missing = launch(null);
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());

        ToggleHelper.setEnabled(RuntimeEnvironment.getApplication(), false, new DocumentType("CheckFront"));
        MiSnapWorkflowActivity_UX2 activity = launch(jobSettings("CheckFront").put("MiSnapCaptureMode", 1));
        startPreview(activity);
        // Back pressed during a running preview also ends as canceled.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static int centreRed(ImageButton button) {
        // The icon must be a BitmapDrawable. The red value of its centre pixel tells grey from
        // yellow.
        Bitmap icon = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return Color.red(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void barcodeOverlayTogglesTheTorchTimesOutAndRetries() throws Exception {
        ToggleHelper.setEnabled(RuntimeEnvironment.getApplication(), false, new DocumentType("PDF417"));
        MiSnapWorkflowActivity_UX2 activity = launch(jobSettings("PDF417").put("MiSnapCaptureMode", 1));
        startPreview(activity);
        ImageButton toggle = activity.findViewById(R.id.toggleButton);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertTrue(centreRed(toggle) < 200);   // grey: torch off
        toggle.performClick();
        idle(0);
        assertTrue(centreRed(toggle) > 200);   // yellow: torch on

        // 10 seconds without a capture bring up the timeout retry and cancel buttons.
        idle(10000);
        assertNotNull(activity.findViewById(R.id.video_timeout_retry_button));
        assertNotNull(activity.findViewById(R.id.video_timeout_cancel_button));
        // Retry removes those buttons and shows the overlay again. The capture button then still
        // works.
        click(activity, R.id.video_timeout_retry_button);
        assertNull(activity.findViewById(R.id.video_timeout_retry_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlayLayout).getVisibility());

        click(activity, R.id.misnapCaptureButton);
        idle(1000);
        assertPictureOfTheCheck(shadowOf(activity), "SuccessStillCamera");
    }

    @Test
    public void helpContinuesOrCloses() throws Exception {
        ToggleHelper.setEnabled(RuntimeEnvironment.getApplication(), false, new DocumentType("CheckFront"));
        MiSnapWorkflowActivity_UX2 activity = launch(jobSettings("CheckFront").put("MiSnapCaptureMode", 1));
        // Help is opened before any preview starts. Continue closes it and keeps the activity;
        // close ends the activity as canceled.
        click(activity, R.id.misnapHelpButton);
        click(activity, R.id.help_continue_button);
        assertNull(activity.findViewById(R.id.help_continue_button));
        assertFalse(activity.isFinishing());

        click(activity, R.id.misnapHelpButton);
        click(activity, R.id.help_close_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void tutorialIsRememberedAndSpeaksWhatItShows() throws Exception {
        // The same settings object serves both launches, so the second can differ only by what the
        // first stored.
        JSONObject settings = jobSettings("PDF417").put("MiSnapCaptureMode", 1);
        MiSnapWorkflowActivity_UX2 first = launch(settings);
        String title = first.getString(R.string.misnap_tutorial_title_default);
        // The tutorial speaks on launch, so spoken already holds its text before any click.
        assertFalse(spoken.isEmpty());
        assertFalse(spoken.get(spoken.size() - 1).contains(title)); // a barcode tutorial shows no title
        // Ticking the checkbox before the capture button is what makes the second launch skip the
        // tutorial.
        click(first, R.id.tutorial_checkbox);
        click(first, R.id.tutorial_capture_button);
        assertNull(first.findViewById(R.id.tutorial_capture_button));
        startPreview(first);   // the capture goes on

        MiSnapWorkflowActivity_UX2 second = launch(settings);
        // No tutorial appears on the second launch, even though it is a new activity instance.
        assertNull(second.findViewById(R.id.tutorial_capture_button));
    }
}
