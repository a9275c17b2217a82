/*
 * Robolectric tests that walk the survey screen through its intro page, its questions and its
 * submission, signed in as Ana against the stubbed backend. The controller is kept in a field so
 * that a test can recreate the activity. Every step that starts a page transition is followed by
 * settle(), which advances the main looper far enough for the slide to finish before the next view
 * lookup. answerFirstTwo fills the free-text and range questions, and check ticks an option by its
 * visible text. The tests cover submitting answers, a thank-you dialog, going back and leaving, an
 * unknown survey, and recreation.
 */
package com.garberen.android.ui.survey;

import static com.garberen.android.StubSession.signIn;
import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garberen.android.BackendTest;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest extends BackendTest {
    /**
     * Set by every open() call and read only by the recreation test.
     */
    private ActivityController<SurveyActivity> controller;

    @Before
    public void setUp() throws Exception {
        signIn(backend, "token-ana");
    }

    private SurveyActivity open(String userSurveyId) throws Exception {
        controller = Robolectric.buildActivity(SurveyActivity.class,
                SurveyActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), userSurveyId)).setup();
        return controller.get();
    }

    /** Lets a transition slide to its end. */
    private static void settle() {
        // Only moves the main looper's clock forward by half a second and runs whatever falls due,
        // so a slower transition would need a longer wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String question(SurveyActivity activity, int textId) {
        return ((TextView) activity.findViewById(textId)).getText().toString();
    }

    private static void next(SurveyActivity activity, int buttonId) {
        Button button = activity.findViewById(buttonId);
        // Each Next button must already be enabled by the answer given, so a disabled button fails
        // here rather than the click silently doing nothing.
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
    }

    private SurveyActivity openAtIntro(String userSurveyId) throws Exception {
        SurveyActivity activity = open(userSurveyId);
        // The survey loads asynchronously, so the test waits for the intro's start button and then
        // lets the intro's transition finish.
        waitFor(() -> activity.findViewById(R.id.surveyIntroStartButton) != null);
        settle();
        return activity;
    }

    private static void answerFirstTwo(SurveyActivity activity) {
        activity.findViewById(R.id.surveyIntroStartButton).performClick();
        settle();
        ((EditText) activity.findViewById(R.id.surveyQuestionFreeTextInput)).setText("A rowing machine");
        next(activity, R.id.surveyQuestionFreeTextNextButton);
        ((SeekBar) activity.findViewById(R.id.surveyQuestionRangeSeekBar)).setProgress(8);
        next(activity, R.id.surveyQuestionRangeNextButton);
    }

    private static void check(SurveyActivity activity, String text) {
        // Searches only the survey content for views whose text matches, and ticks the first one
        // found.
        View group = activity.findViewById(R.id.surveyContent);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        group.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((android.widget.CompoundButton) found.get(0)).setChecked(true);
    }

    @Test
    public void surveyIsAnsweredAndSubmitted() throws Exception {
        SurveyActivity activity = openAtIntro("user-survey-amenities");
        assertEquals("Amenities survey", ((Toolbar) activity.findViewById(R.id.basicToolbar)).getTitle());
        // The progress bar's maximum equals the number of questions, five for this survey.
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.basicProgress)).getMax());
        assertTrue(question(activity, R.id.surveyIntroDescription).contains("Tell us how the amenities work for you."));

        answerFirstTwo(activity);
        assertEquals("Which laundry room do you use?", question(activity, R.id.surveyQuestionMultipleChoiceText));
        // Question three allows a single choice and question four several, so two options are
        // ticked before moving on.
        check(activity, "South");
        next(activity, R.id.surveyQuestionMultipleChoiceNextButton);
        check(activity, "Pool");
        check(activity, "Party room");
        next(activity, R.id.surveyQuestionMultipleSelectNextButton);
        assertEquals("How should we reach you?", question(activity, R.id.surveyQuestionMultipleChoiceText));
        // On the last question the Next button carries the submit label, and clicking it sends
        // every answer.
        assertEquals(activity.getString(R.string.survey_question_button_submit),
                ((Button) activity.findViewById(R.id.surveyQuestionMultipleChoiceNextButton)).getText().toString());
        check(activity, "Email");
        activity.findViewById(R.id.surveyQuestionMultipleChoiceNextButton).performClick();

        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.survey_toast_thanks), ShadowToast.getTextOfLatestToast());
        JSONArray answers = backend.find("user_surveys", "user-survey-amenities").getJSONArray("answers");
        // One answer per question, in question order, each holding a values array. The slider's
        // value is stored as the string "8", and the multiple-select answer holds both ticked
        // options in one array.
        assertEquals(5, answers.length());
        assertEquals("A rowing machine", answers.getJSONObject(0).getJSONArray("values").getString(0));
        assertEquals("8", answers.getJSONObject(1).getJSONArray("values").getString(0));
        assertEquals("South", answers.getJSONObject(2).getJSONArray("values").getString(0));
        assertEquals("[\"Pool\",\"Party room\"]", answers.getJSONObject(3).getJSONArray("values").toString());
        assertEquals("Email", answers.getJSONObject(4).getJSONArray("values").getString(0));
    }

    @Test
    public void leaseRenewalSurveyThanksInADialog() throws Exception {
        SurveyActivity activity = openAtIntro("user-survey-renewal");
        activity.findViewById(R.id.surveyIntroStartButton).performClick();
        settle();
        // This survey goes from the intro to a single range question, whose Next button, pressed
        // with the slider untouched, submits the survey.
        activity.findViewById(R.id.surveyQuestionRangeNextButton).performClick();
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null);
        // Here the thanks comes as a dialog, and the activity stays open until that dialog's
        // positive button is pressed.
        assertFalse(activity.isFinishing());
        dialog[0].findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertTrue(activity.isFinishing());
        // Completion is recorded on the backend's survey record.
        assertTrue(backend.find("user_surveys", "user-survey-renewal").getBoolean("completed"));
    }

    @Test
    public void backStepsBackAndAsksBeforeLeavingAndErrorsAreShown() throws Exception {
        SurveyActivity activity = openAtIntro("user-survey-amenities");
        answerFirstTwo(activity);
        // Back from question three returns to question two with the slider still at 8.
        activity.onBackPressed();
        settle();
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.surveyQuestionRangeSeekBar)).getProgress());
        activity.onBackPressed();
        settle();
        // Two more steps back pass question one and reach the intro.
        activity.onBackPressed();
        settle();
        assertNotNull(activity.findViewById(R.id.surveyIntroStartButton));
        // Back on the intro page does not leave at once; it first shows a dialog asking to
        // confirm.
        activity.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertTrue(activity.isFinishing());

        // An id the backend does not know produces a toast instead of a survey.
        open("user-survey-nobody");
        waitFor(() -> "No such survey.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No such survey.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreationKeepsTheQuestionAndTheAnswers() throws Exception {
        SurveyActivity activity = openAtIntro("user-survey-amenities");
        answerFirstTwo(activity);
        // The recreated activity is a new instance, so the test reads it again from the
        // controller.
        controller.recreate();
        settle();
        SurveyActivity recreated = controller.get();
        // Recreation keeps the current question, and going back shows that the earlier answer
        // survived too.
        assertEquals("Which laundry room do you use?", question(recreated, R.id.surveyQuestionMultipleChoiceText));
        recreated.onBackPressed();
        settle();
        assertEquals(8, ((SeekBar) recreated.findViewById(R.id.surveyQuestionRangeSeekBar)).getProgress());
    }
}
