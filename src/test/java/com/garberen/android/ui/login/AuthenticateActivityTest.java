/*
 * Drives the sign-in activity through its steps using the stub backend: contact entry, activation
 * code, email and password login, the property picker, and the endpoint settings dialog. Helpers
 * type text into fields and click buttons. settle waits until a view becomes visible before each
 * assertion. endsOnHome checks that the flow started HomeScreenActivity and finished itself. A
 * phone or email lookup decides the next step. Two fixture numbers lead to code entry, and one of
 * them later leads to the property picker. Another number leads to email login, where the tests
 * then sign in or open the endpoint dialog.
 */
package com.garberen.android.ui.login;

import static com.garberen.android.StubSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pollackshorescontainer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest extends BackendTest {
    private AuthenticateActivity activity;

    @Before
    public void setUp() throws Exception {
        // No one is signed in here; the auth token checked at the end of
        // signInByPhoneAndActivationCode comes from the screen's own flow.
        StubSession.install();
        activity = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void submitContact(String contact) throws InterruptedException {
        type(R.id.authEnterPhoneEmailInput, contact);
        activity.findViewById(R.id.authEnterPhoneEmailButtonNext).performClick();
    }

    /**
     * The terms box is ticked on every submit because a code sent without accepted terms is
     * refused, as AuthenticateViewModelTest shows with Unverified.
     */
    private void submitCode(String code) throws InterruptedException {
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsAcceptedCheckbox)).setChecked(true);
        type(R.id.authEnterCodeInput, code);
        activity.findViewById(R.id.authEnterCodeButtonNext).performClick();
    }

    private void endsOnHome() throws InterruptedException {
        // The lambda cannot assign a local variable, so the intent is kept in a one-element array.
        // Each call to getNextStartedActivity removes the intent it returns, so the one that made
        // the condition true has to be captured inside it.
        Intent[] home = new Intent[1];
        settle(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeScreenActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInByPhoneAndActivationCode() throws Exception {
        // An unknown number shows the error, and the input stays enabled so the user can try
        // again.
        submitContact("555-999-0000");
        settle(() -> shown(R.id.authEnterPhoneEmailError));
        assertEquals("We couldn't find that email or mobile number. Please try again.",
                ((TextView) activity.findViewById(R.id.authEnterPhoneEmailErrorText)).getText().toString());
        assertTrue(activity.findViewById(R.id.authEnterPhoneEmailInput).isEnabled());

        submitContact("555-123-0001");
        settle(() -> shown(R.id.authEnterCodeContainer));
        // A wrong code shows its error and leaves the typed code in the field.
        submitCode("11111");
        settle(() -> shown(R.id.authEnterCodeError));
        assertEquals("That activation code is not right.", ((TextView) activity.findViewById(R.id.authEnterCodeErrorText)).getText().toString());
        assertEquals("11111", ((EditText) activity.findViewById(R.id.authEnterCodeInput)).getText().toString());

        // Going back from code entry returns to the phone container, and the flow is then run
        // again with the right code.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(() -> shown(R.id.authEnterPhoneContainer));
        assertTrue(shown(R.id.authEnterPhoneContainer));
        submitContact("555-123-0001");
        settle(() -> shown(R.id.authEnterCodeContainer));
        submitCode("48213");
        endsOnHome();
        // The token stored after sign-in is Ana's, which shows the lookup and code together
        // identified her.
        assertEquals("token-ana", AppPreferences.INSTANCE.getAuthToken());
    }

    @Test
    public void signInByEmailAndPassword() throws Exception {
        // This number leads to the email login form instead of code entry.
        submitContact("(000) 555-1234");
        settle(() -> shown(R.id.authEmailLoginContainer));
        type(R.id.authEmailLoginEmail, "ana.reyes@example.com");
        type(R.id.authEmailLoginPassword, "wrong-password");
        activity.findViewById(R.id.authEmailLoginButtonSignIn).performClick();
        settle(() -> shown(R.id.authEmailLoginError));
        assertEquals("Wrong email or password.", ((TextView) activity.findViewById(R.id.authEmailLoginErrorText)).getText().toString());
        // After a failed sign-in both fields keep what was typed, so only the password needs
        // retyping.
        assertEquals("ana.reyes@example.com", ((TextView) activity.findViewById(R.id.authEmailLoginEmail)).getText().toString());
        assertEquals("wrong-password", ((TextView) activity.findViewById(R.id.authEmailLoginPassword)).getText().toString());

        type(R.id.authEmailLoginPassword, "shores-ana");
        activity.findViewById(R.id.authEmailLoginButtonSignIn).performClick();
        endsOnHome();
    }

    @Test
    public void signInThroughThePropertyPicker() throws Exception {
        // This user has more than one residency, so a correct code leads to the property picker
        // instead of straight to home.
        submitContact("555-123-0003");
        settle(() -> shown(R.id.authEnterCodeContainer));
        submitCode("55120");
        settle(() -> shown(R.id.authPropertyPickerButtonContainer));
        LinearLayout buttons = activity.findViewById(R.id.authPropertyPickerButtonContainer);
        // There are two property buttons, and the second is Harbor Point; its residency and
        // building ids are what end up saved.
        assertEquals(2, buttons.getChildCount());
        assertTrue(((Button) buttons.getChildAt(1)).getText().toString().startsWith("Harbor Point"));
        buttons.getChildAt(1).performClick();
        endsOnHome();
        assertEquals("residency-carla-harbor", AppPreferences.INSTANCE.getResidentAppResidencyId());
        assertEquals("building-harbor", AppPreferences.INSTANCE.getResidentAppBuildingId());
    }

    @Test
    public void endpointDialogSavesBothSettings() throws Exception {
        submitContact("(000) 555-1234");
        settle(() -> shown(R.id.authEmailLoginContainer));
        // The endpoint dialog is opened from the email login form, which is why the test first
        // reaches that step.
        activity.findViewById(R.id.authEmailLoginButtonEndpointConfig).performClick();
        View form = DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog());
        String endpoint = ((EditText) form.findViewById(R.id.endpointHaxEndpointValueEditText)).getText().toString();
        // Choosing the Other app name fills in "demo" and leaves the endpoint field as it was.
        form.findViewById(R.id.endpointHaxAppNameHeaderOtherButton).performClick();
        assertEquals("demo", ((EditText) form.findViewById(R.id.endpointHaxAppNameHeaderValueEditText)).getText().toString());
        assertEquals(endpoint, ((EditText) form.findViewById(R.id.endpointHaxEndpointValueEditText)).getText().toString());
        // Both Other choices are made before saving, and the assertions after the save check that
        // both values were stored in Application.
        form.findViewById(R.id.endpointHaxEndpointOtherButton).performClick();
        form.findViewById(R.id.endpointHaxSaveButton).performClick();
        assertEquals("demo", Application.getInstance().getAppNameHeader());
        assertEquals("http://localhost:3000/api/", Application.getInstance().getEndpoint());
    }
}
