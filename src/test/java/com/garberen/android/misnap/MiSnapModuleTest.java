/*
 * Runs MiSnapModule inside a React host and checks the capture activity it starts and how each
 * result settles the Answer passed to start. start launches the workflow activity for a result,
 * with job settings built from the given map, and the manager's onActivityResult hands the outcome
 * back to the module. The cases run in order on one module: success, failed result code, user
 * cancel, missing key, and finally a start after onHostDestroy. Each start gets its own Answer, so
 * a result only ever settles the latest one.
 */
package com.garberen.android.misnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.react.ReactInstanceManager;
import com.garberen.android.ReactHost;
import com.lanlazo.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MiSnapModuleTest {
    /**
     * Request code the module must start the capture activity with, and the one the results are
     * fed back under.
     */
    private static final int CHECKSCAN = 30121;

    @Test
    public void captureFromTheReactHost() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ReactHost.start(host, new MiSnapPackage());
        MiSnapModule module = manager.getCurrentReactContext().getNativeModule(MiSnapModule.class);

        ReactHost.Answer captured = new ReactHost.Answer();
        module.start(ReactHost.map("docType", "CheckFront", "imageQuality", 60), captured);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CHECKSCAN, started.requestCode);
        assertEquals(MiSnapWorkflowActivity_UX2.class.getName(), started.intent.getComponent().getClassName());
        JSONObject settings = new JSONObject(started.intent.getStringExtra("misnap.lanlazo.com.JobSettings"));
        assertEquals("CheckFront", settings.getString("MiSnapDocumentType"));
        assertEquals(60, settings.getInt("MiSnapImageQuality"));
        // The CheckFront job carries config.geo as 0, while the CheckBack job below has no such
        // value (isNull).
        assertEquals(0, settings.getInt("config.geo"));
        // The bytes begin with the JPEG marker FF D8, and the module must return them as a base64
        // data URI with Base64.DEFAULT line wrapping.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        manager.onActivityResult(host, CHECKSCAN, Activity.RESULT_OK, new Intent()
                .putExtra("com.lanlazo.misnap.ResultCode", "SuccessStillCamera").putExtra("com.lanlazo.misnap.PICTURE", picture));
        assertEquals("data:image/jpeg;base64," + Base64.encodeToString(picture, Base64.DEFAULT), captured.value);

        ReactHost.Answer failed = new ReactHost.Answer();
        module.start(ReactHost.map("docType", "CheckBack", "imageQuality", 60), failed);
        assertTrue(new JSONObject(shadowOf(host).getNextStartedActivity().getStringExtra("misnap.lanlazo.com.JobSettings"))
                .isNull("config.geo"));
        // RESULT_OK with a result code other than the success one rejects with the generic capture
        // message.
        manager.onActivityResult(host, CHECKSCAN, Activity.RESULT_OK, new Intent().putExtra("com.lanlazo.misnap.ResultCode", "Cancelled"));
        assertEquals("Something went wrong with captured image.", failed.rejection);

        ReactHost.Answer cancelled = new ReactHost.Answer();
        module.start(ReactHost.map("docType", "CheckBack", "imageQuality", 60), cancelled);
        // RESULT_CANCELED settles the answer but gives it no value.
        manager.onActivityResult(host, CHECKSCAN, Activity.RESULT_CANCELED, new Intent());
        assertTrue(cancelled.settled);
        assertNull(cancelled.value);

        ReactHost.Answer missingKey = new ReactHost.Answer();
        // Without imageQuality the call is rejected with a message that names the missing key.
        module.start(ReactHost.map("docType", "CheckBack"), missingKey);
        assertEquals("MiSnap failed to open - imageQuality key is required", missingKey.rejection);

        // After onHostDestroy the module has no current activity, so start rejects with the
        // generic message instead of launching.
        manager.onHostDestroy(host);
        ReactHost.Answer noActivity = new ReactHost.Answer();
        module.start(ReactHost.map("docType", "CheckBack", "imageQuality", 60), noActivity);
        assertEquals("Something went wrong.", noActivity.rejection);
    }
}
