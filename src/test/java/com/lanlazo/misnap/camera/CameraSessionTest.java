/*
 * Drives camera sessions under Robolectric and checks what they publish and deliver. A
 * CameraController is built on a FileCamera, a subclass of one or a ReplayCamera, then moved
 * through its start by posting CameraTracker events and calling the view's surface callbacks by
 * hand. Tests observe it through the static CameraController.cameraState, the EventBus posts that
 * Recorder collects, and the bytes handed to Host. ShadowJpegCamera replaces two methods of
 * Robolectric's Camera shadow so the NativeCamera test can open cameras and take a picture. Each
 * test leaves its controller in the controller field, so the teardown can pause it and unregister
 * the recorder from the shared default bus.
 */
package com.lanlazo.misnap.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanlazo.misnap.analyzer.AnalyzerResult;
import com.lanlazo.misnap.analyzer.AnalyzerResult.AnalyzerFeature;
import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;
import com.lanlazo.misnap.values.LabeledCode;
import com.lanlazo.misnap.values.NamedValue;
import com.lanlazo.misnap.values.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native graphics mode gives BitmapFactory real decoding, which the colour checks on the picture
 * need. The Config line installs ShadowJpegCamera for every Camera used in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraSessionTest.ShadowJpegCamera.class)
public class CameraSessionTest {

    /** The host of a session: gets the picture, as the workflow activity does. */
    static class Host extends ContextWrapper implements PictureCallback {
        /**
         * Last picture delivered. Each onPicture call replaces it, and tests set it back to null
         * to check that no further picture arrives.
         */
        byte[] picture;

        Host(Context base) {
            super(base);
        }

        @Override
        public void onPicture(byte[] jpeg) {
            picture = jpeg;
        }
    }

    public static class Recorder {
        final List<AnalyzerResult> results = new ArrayList<>();
        final List<LabeledCode> codes = new ArrayList<>();
        final List<NamedValue> named = new ArrayList<>();

        @Subscribe
        public void on(AnalyzerResult result) {
            results.add(result);
        }

        @Subscribe
        public void on(LabeledCode code) {
            codes.add(code);
        }

        @Subscribe
        public void on(NamedValue value) {
            named.add(value);
        }
    }

    /**
     * Robolectric's camera answers only the three-callback takePicture with a JPEG, and its
     * parameters lack the JPEG quality a real camera reports.
     */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * A fixed six-byte array. The hardware test compares host.picture to it with assertEquals,
         * which for arrays falls back to Object.equals and so to identity. The test passes only if
         * this very array reaches Host.
         */
        static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        /**
         * Robolectric injects the Camera this shadow belongs to, which is handed back to the JPEG
         * callback.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Answers at once on the calling thread and skips the shutter, raw and postview
            // callbacks, so takePicture returns only after the JPEG callback has run.
            jpeg.onPictureTaken(JPEG, camera);
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // The quality is added only when the shadow's parameters carry none.
            if (parameters.get("jpeg-quality") == null)
                parameters.set("jpeg-quality", 90);
            return parameters;
        }
    }

    private final Recorder recorder = new Recorder();
    private final Host host = new Host(RuntimeEnvironment.getApplication());
    /**
     * Set before anything in a session can fail, so release() can pause whatever session a test
     * left running.
     */
    private CameraController controller;

    @Before
    public void register() {
        // Registered once per test on the process-wide default bus. Without the matching
        // unregister in release(), this recorder would go on collecting posts made in later tests.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void release() {
        // Null when a test never built a controller. Otherwise pausing here frees the camera even
        // when an assertion failed mid-test.
        if (controller != null)
            controller.onPause();
        EventBus.getDefault().unregister(recorder);
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given time and advances the looper clock by
        // that much. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the camera's own thread and the main looper run until the session is in this state. */
    private static void awaitState(int state) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. On timeout it returns without failing,
        // and the caller's next assertion reports the problem. cameraState is static, so a value
        // left by an earlier controller counts too.
        for (int i = 0; i < 500 && CameraController.cameraState != state; i++) {
            Thread.sleep(10);
            // Runs what the camera thread has meanwhile posted to the paused main looper, which
            // would otherwise never execute.
            idle(0);
        }
    }

    /** Opens a FileCamera session on check.jpg and runs it up to a started preview. */
    private MiSnapCamera startSession(JSONObject settings) throws Exception {
        return startSession(new FileCamera(host, "check.jpg", 100, 201, true, 0), settings);
    }

    private MiSnapCamera startSession(CameraDevice camera, JSONObject settings) throws Exception {
        // Stored in the field first, so release() pauses this controller even if a later step
        // throws.
        controller = new CameraController(host, camera, settings);
        // 20000 is posted and the camera thread is given time to reach state 1 before 20001
        // follows. The order of the two events is kept in every session start here.
        CameraTracker.postEvent(host, 20000);
        awaitState(1);
        CameraTracker.postEvent(host, 20001);
        idle(0);
        MiSnapCamera view = controller.getCameraView();
        // The surface callbacks are called by hand: first created, then changed to 1280x720. Each
        // is followed by idle(0), so the work it posts runs before the state is read.
        view.surfaceCreated(view.getHolder());
        idle(0);
        view.surfaceChanged(view.getHolder(), 0, 1280, 720);
        idle(0);
        // A session that has not reached state 4 fails here, rather than in the calling test's own
        // assertions.
        assertEquals(4, CameraController.cameraState);
        return view;
    }

    @Test
    public void fileCameraSessionAnalyzesFramesAndDeliversThePicture() throws Exception {
        startSession(new JSONObject().put("MiSnapDocumentType", "CheckFront").put("MiSnapCaptureMode", 1));
        // 600 ms of looper time lets the FileCamera feed frames and the analyzer post at least one
        // result.
        idle(600);
        assertFalse(recorder.results.isEmpty());
        assertTrue(recorder.results.get(0).passedAll());
        assertEquals(null, host.picture); // still mode: no capture until asked

        // In this capture mode, a picture follows only this posted event.
        CameraTracker.postEvent(host, 20011);
        idle(1000);
        assertNotNull(host.picture);
        Bitmap picture = BitmapFactory.decodeByteArray(host.picture, 0, host.picture.length);
        // A red value above 200 at the centre and below 80 at pixel (2, 2) ties the delivered
        // bytes to the content of check.jpg, not merely to some non-null array.
        assertTrue(Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)) > 200);
        assertTrue(Color.red(picture.getPixel(2, 2)) < 80);
    }

    @Test
    public void aFailedFocusPassBlocksNoCaptureAndARequestTakesOnePicture() throws Exception {
        FileCamera camera = new FileCamera(host, "check.jpg", 100, 201, true, 0) {
            // One-shot flag: only the first autoFocus call throws, and every later call goes on to
            // the real focus.
            boolean failed;

            @Override
            public void autoFocus(Camera.AutoFocusCallback callback) {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("preview not running");
                }
                super.autoFocus(callback);
            }
        };
        startSession(camera, new JSONObject().put("MiSnapDocumentType", "CheckFront").put("MiSnapCaptureMode", 1));
        CameraTracker.postEvent(host, 20011);
        idle(1000);
        // The request still yields a picture after the earlier autoFocus exception.
        assertNotNull(host.picture);
        // Cleared so that a second picture, from the same request or from a later focus pass,
        // would show up as non-null.
        host.picture = null;
        idle(9000);   // the periodic focus passes go on
        assertNull(host.picture);
    }

    @Test
    public void releaseFreesTheCameraWhenAStepFailsOrItIsStillOpening() throws Exception {
        // Releasing a camera that was never opened must not throw. Reaching the next line is the
        // whole check.
        new FileCamera(host, "check.jpg", 100, 201, true, 0).release();   // never opened
        FileCamera camera = new FileCamera(host, "check.jpg", 100, 201, true, 0);
        startSession(camera, new JSONObject().put("MiSnapDocumentType", "CheckFront"));
        // Swaps in a view whose shutdown throws, so onPause meets a failing step. The recycled
        // bitmap then shows that the camera was still released.
        controller.cameraView = new MiSnapCamera(host, controller, new CaptureSettings(new JSONObject())) {
            @Override
            void shutdown() {
                throw new IllegalStateException("surface gone");
            }
        };
        controller.onPause();
        assertTrue(camera.bitmap.isRecycled());

        // The latch holds open() on the camera's own thread until the test lets it go, so onPause
        // runs while opening is still in progress.
        CountDownLatch opening = new CountDownLatch(1);
        AtomicBoolean released = new AtomicBoolean();
        FileCamera slow = new FileCamera(host, "check.jpg", 100, 201, true, 0) {
            @Override
            public void open() {
                try {
                    opening.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.open();
            }

            @Override
            public void release() {
                // Set before super.release(), so the flag records the call even if the release
                // itself throws.
                released.set(true);
                super.release();
            }
        };
        controller = new CameraController(host, slow, new JSONObject());
        CameraTracker.postEvent(host, 20000);
        idle(0);
        controller.onPause();   // while the camera is opening on its thread
        // Only now may open() finish. The release is expected to happen after it, on the camera's
        // thread.
        opening.countDown();
        // Polls from the test thread for about five seconds without idling the main looper. The
        // release and the return to state 0 must therefore come from the camera thread alone.
        for (int i = 0; i < 500 && !(released.get() && CameraController.cameraState == 0); i++)
            Thread.sleep(10);
        assertTrue(released.get());
        assertEquals(0, CameraController.cameraState);
    }

    private static AnalyzerResult framedResult(AnalyzerFeature brightness) {
        // Every result carries the same three framing features plus one brightness feature. Two
        // results built here differ only in which brightness feature they carry.
        return new AnalyzerResult(EnumSet.of(AnalyzerFeature.FOUR_CORNER_CONFIDENCE, AnalyzerFeature.MIN_PADDING,
                AnalyzerFeature.HORIZONTAL_MINFILL, brightness));
    }

    private int lastCode(String label) {
        // Scans from the newest answer backwards, so a label answered several times yields its
        // latest code.
        for (int i = recorder.codes.size() - 1; i >= 0; i--)
            if (recorder.codes.get(i).label.equals(label))
                return recorder.codes.get(i).code;
        // Returned when the label was never answered. It matches no expected 0 or 1, so a missing
        // answer fails the assertion.
        return Integer.MIN_VALUE;
    }

    @Test
    public void torchAnswersRequestsAndFollowsTheLight() throws Exception {
        startSession(new JSONObject().put("MiSnapDocumentType", "CheckFront").put("MiSnapTorchMode", 1));
        // Checked without idling: the answer has to be posted from within this post call.
        EventBus.getDefault().post(new Request("GET"));
        assertEquals(1, lastCode("GET"));

        for (int i = 0; i < 3; i++)   // too bright, well framed
            EventBus.getDefault().post(framedResult(AnalyzerFeature.MIN_BRIGHTNESS));
        // Runs whatever the three results scheduled on the main looper before the SET answer is
        // read.
        idle(0);
        assertEquals(0, lastCode("SET"));
        for (int i = 0; i < 3; i++)   // too dark
            EventBus.getDefault().post(framedResult(AnalyzerFeature.MAX_BRIGHTNESS));
        idle(0);
        assertEquals(1, lastCode("SET"));

        EventBus.getDefault().post(new Request("SET", false));
        assertEquals(0, lastCode("SET"));
        // Count of all answers so far. After the user's SET, no automatic SET may follow, so the
        // count must stay the same.
        int answers = recorder.codes.size();
        for (int i = 0; i < 3; i++)   // the user's choice now holds
            EventBus.getDefault().post(framedResult(AnalyzerFeature.MAX_BRIGHTNESS));
        idle(0);
        assertEquals(answers, recorder.codes.size());

        controller.onPause();   // paused and resumed in the same controller: the camera opens afresh
        // The same controller is reused: initState resets it between the pause and the event that
        // opens the camera again.
        controller.initState();
        CameraTracker.postEvent(host, 20000);
        awaitState(1);
        EventBus.getDefault().post(new Request("GET"));
        assertEquals(1, lastCode("GET"));   // what the reopened camera reports (its only flash mode is torch)
    }

    private static void addCamera(int id, int facing) {
        // Registers a camera with the given id and facing in ShadowCamera, which
        // Camera.getNumberOfCameras and getCameraInfo then report.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void hardwareCameraOpensByFacingAppliesSizesAndTakesPictures() throws Exception {
        // The camera system feature is switched on, and two cameras are registered: id 0 facing
        // back and id 1 facing front.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

        NativeCamera front = new NativeCamera(host, new CaptureSettings(new JSONObject().put("MiSnapUseFrontCamera", 1)));
        front.open();
        // The front-camera setting picks id 1 and a FrontCameraConfig. Without it, the back camera
        // at id 0 is opened.
        assertEquals(1, front.getCameraId());
        assertTrue(front.getConfig() instanceof FrontCameraConfig);
        front.release();
        assertFalse(front.isReady());

        NativeCamera back = new NativeCamera(host, new CaptureSettings(new JSONObject()));
        back.open();
        assertEquals(0, back.getCameraId());
        // Sizes and formats are set, written back with setParameters, then read back afresh and
        // compared as ImageSize values by equals.
        CameraSettings parameters = back.getParameters();
        parameters.setPreviewSize(640, 480);
        parameters.setPictureSize(1280, 960);
        parameters.setPictureFormat(ImageFormat.JPEG);   // as configureFormat does
        parameters.setPreviewFormat(ImageFormat.NV21);
        back.setParameters(parameters);
        assertEquals(new ImageSize(640, 480), back.getParameters().getPreviewSize());
        assertEquals(new ImageSize(1280, 960), back.getParameters().getPictureSize());

        // The call reaches the shadow's takePicture, whose JPEG callback hands the shadow's own
        // array to Host before this returns.
        back.takePicture(host);
        assertEquals(ShadowJpegCamera.JPEG, host.picture);
    }

    @Test
    public void replayCameraPlaysEachFrameThenReportsTheEndOnce() {
        ReplayCamera replay = new ReplayCamera(host, "replay", 100, 201, true, 0);
        replay.open();
        assertTrue(replay.isReady());
        List<byte[]> frames = new ArrayList<>();
        replay.setPreviewDisplay(new SurfaceView(host).getHolder());
        replay.setFrameListener(frames::add);
        replay.startPreview();
        // 30 seconds of looper time is enough to run through every replay frame. The counts below
        // show that the replay stops rather than looping.
        idle(30000);

        // Three frames and exactly one end report with code 5: the end is reported once, not again
        // on later ticks.
        assertEquals(3, frames.size());
        assertEquals(1, recorder.named.size());
        assertEquals(5, recorder.named.get(0).code);
        assertEquals("RESULT_ERROR_REPLAY_FINISHED", recorder.named.get(0).name);

        // a surface that is not ready gives no canvas, and takes back only a canvas it gave
        ReplayCamera notReady = new ReplayCamera(host, "replay", 100, 201, true, 0);
        notReady.open();
        // A dynamic proxy serves as the holder. Every call answers null, and unlockCanvasAndPost
        // alone throws.
        notReady.setPreviewDisplay((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("unlockCanvasAndPost"))
                        throw new IllegalArgumentException("canvas was not locked");
                    return null;
                }));
        notReady.setFrameListener(frames::add);
        notReady.startPreview();
        idle(30000);
        // frames is shared with the first run, so 6 means three more frames arrived without any
        // canvas. The second end report brings named to 2.
        assertEquals(6, frames.size());
        assertEquals(2, recorder.named.size());
    }
}
