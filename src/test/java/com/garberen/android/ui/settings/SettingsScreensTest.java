/*
 * Robolectric tests of three settings screens against the stubbed backend, all signed in as Ana.
 * The tests pick a photo through a content chooser and check the avatar the user now has, switch
 * the notification preference and confirm both the backend and a freshly opened screen agree, and
 * send feedback after first being stopped for sending it empty.
 */
package com.garberen.android.ui.settings;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garberen.android.Application;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.pollackshorescontainer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends BackendTest {
    @Before
    public void setUp() throws Exception {
        StubSession.signIn(backend, "token-ana");
    }

    @Test
    public void changePhotoUploadsThePickedImage() throws Exception {
        ChangePhotoActivity activity = Robolectric.buildActivity(ChangePhotoActivity.class).setup().get();
        activity.findViewById(R.id.changePhotoButton).performClick();
        // The button asks another app for a file with ACTION_GET_CONTENT and expects a result
        // back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        // A three-byte file is enough for this test. Base64 of FF D8 07 is "/9gH", which is why
        // the avatar URL below ends that way.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        Uri picked = Uri.fromFile(photo);
        // Hands the chosen file's Uri back as if the chooser had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new avatar URL is a base64 data URI of the file's bytes with a JPEG media type.
        assertEquals("data:image/jpeg;base64,/9gH", Application.getInstance().getCurrentUser().getAvatarUrl());
    }

    @Test
    public void notificationPreferenceIsStored() throws Exception {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RadioGroup preferences = activity.findViewById(R.id.notificationPreferences);
        // Push notifications are checked until the user chooses something else.
        assertEquals(R.id.notificationPush, preferences.getCheckedRadioButtonId());
        // Clicking the email option saves the choice at once, with no separate save button.
        activity.findViewById(R.id.notificationEmail).performClick();
        waitFor(() -> "Your notification setting is saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The stored preference is read back from users/current rather than from the screen.
        assertEquals("email", StubSession.call(backend, "token-ana", "GET", "users/current", null)
                .getJSONObject("user").getString("notification_preference"));
        NotificationSettingsActivity reopened = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // A new instance shows email checked, so the screen takes its initial choice from the
        // stored preference.
        assertEquals(R.id.notificationEmail, ((RadioGroup) reopened.findViewById(R.id.notificationPreferences)).getCheckedRadioButtonId());
    }

    @Test
    public void feedbackIsStored() throws Exception {
        CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class).setup().get();
        // An empty send is refused with a toast, and the screen stays open.
        activity.findViewById(R.id.feedbackSend).performClick();
        waitFor(() -> "Please write your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedbackInput)).setText("The gym could open earlier.");
        activity.findViewById(R.id.feedbackSend).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The text is stored exactly as typed in the first feedback record.
        assertEquals("The gym could open earlier.", backend.collection("feedbacks").getJSONObject(0).getString("feedback"));
    }
}
