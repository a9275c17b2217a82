/*
 * Runs one survey screen: it reads the survey id from the launching intent, restores any saved
 * view-model state, then observes the view model's view state and redraws the content frame for
 * each state. Intro and question screens slide in over the current child through runTransition,
 * which keeps at most one running animator in the shared field. buildQuestionView builds one
 * layout per question type and wires listeners that enable the next button and send answers to
 * viewModel.onAnswerUpdated. Back presses, error messages and completion all go through the view
 * model's observed state; completion decides whether to show a dialog, a toast or just finish.
 */
package com.garberen.android.ui.survey

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.ViewIds
import com.garberen.android.model.QuestionType
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.SurveyChoice
import com.garberen.android.model.SurveyQuestion
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.HtmlImageGetter
import com.garberen.android.util.childViews
import com.garberen.android.util.hideKeyboard
import com.garberen.android.util.loadImage
import com.garberen.android.util.logError
import com.garberen.android.util.showResourceToast
import com.garberen.android.util.showToast
import com.garberen.pollackshorescontainer.R
import com.trafi.ratingseekbar.RatingSeekBar
import timber.log.Timber

class SurveyActivity : BaseActivity() {

    /**
     * Returned as screenName, so every screen of this activity reports under the same fixed name.
     */
    private val surveyTag = "Survey"
    /**
     * Lazy so ViewModelProviders.of(this) runs on first use, once the activity exists, rather than
     * at construction; backs the viewModel delegate declared at the end of the class.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(SurveyViewModel::class.java)
    }
    /**
     * Reads the platform short animation duration in milliseconds on first use, when resources are
     * available; backs animDuration, which runTransition uses for both slide directions.
     */
    private val shortAnimTimeLazy = lazy {
        resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }
    /**
     * The slide animation now running, or null when none is. runTransition checks it to detect an
     * overlapping transition, and each animation's end listener sets it back to null.
     */
    private var animator: ValueAnimator? = null

    companion object {
        /**
         * The extra key written here must match the key read in onCreate, otherwise the activity
         * logs an error and finishes right away.
         */
        fun createIntent(context: Context, surveyId: String): Intent {
            return Intent(context, SurveyActivity::class.java).apply {
                putExtra("com.garberen.android.extras.survey_id", surveyId)
            }
        }
    }

    override val screenName get() = surveyTag

    /**
     * Back handling belongs to the view model; the confirmation dialog appears only when it emits
     * on onBackPressedState, observed in observeViewState.
     */
    override fun onBackPressed() = viewModel.onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_survey)

        // The toolbar's navigation icon takes the same path as the hardware back button, so both
        // get the same confirmation.
        findViewById<Toolbar>(ViewIds.basicToolbar).setNavigationOnClickListener { viewModel.onBackPressed() }

        findViewById<FrameLayout>(ViewIds.basicProgressBarLayout).apply {
            visibility = View.VISIBLE
        }

        findViewById<ProgressBar>(ViewIds.basicProgress).apply {
            val progressColor = ContextCompat.getColor(this@SurveyActivity, R.color.colorHomeAccent)
            // MULTIPLY tints the progress drawable with the accent colour instead of replacing the
            // drawable.
            progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY)
        }

        // State is restored before observeViewState runs, so the view model already holds the
        // saved state when it receives onCreate(surveyId).
        if (savedInstanceState != null) {
            // The safe cast gives null when the key is missing or holds another type, and then
            // nothing is restored.
            val viewModelState = savedInstanceState.get("view_model_state") as? SurveyViewState
            if (viewModelState != null) {
                viewModel.onRestoreState(viewModelState)
            }
        }

        // A missing or non-String extra gives null here, which leads to logging an error and
        // finishing without observing anything.
        val surveyId = intent?.extras?.get("com.garberen.android.extras.survey_id") as? String

        if (surveyId != null) {
            observeViewState(surveyId)
        } else {
            logError("${javaClass.simpleName} started with invalid or missing extra com.garberen.android.extras.survey_id")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the view model's parcelable state under the same key that onCreate reads back.
        outState.putParcelable("view_model_state", viewModel.saveViewState())
        super.onSaveInstanceState(outState)
    }

    /**
     * Swaps newView in for previousView inside surveyView. If an animation is still running, it is
     * ended first and the new view is placed with no animation. RemoveCurrentView also swaps with
     * no animation. GoForward slides the old view out to the left and the new one in from the
     * right; GoBackward mirrors this. In the animated cases previousView stays attached until the
     * animation ends and is then removed, so the new view is left as child 0, which the next state
     * reads with getChildAt(0).
     */
    private fun runTransition(
        surveyView: ViewGroup,
        previousView: View,
        newView: View,
        animationDirection: TransitionDirection
    ) {
        val currentAnimator = animator
        when {
            currentAnimator != null -> {
                // Previous animation is still running, so skip it and reset.
                currentAnimator.end()
                animator = null
                surveyView.removeAllViews()
                surveyView.addView(newView)
            }
            animationDirection == TransitionDirection.RemoveCurrentView -> {
                surveyView.removeAllViews()
                surveyView.addView(newView)
            }
            animationDirection == TransitionDirection.GoForward -> {
                surveyView.addView(newView)
                // The fraction runs from 0 to 1 over animDuration and is scaled to pixels in the
                // update listener.
                val valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).apply {
                    duration = animDuration
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener { animation ->
                        val value = surveyView.width * animation.animatedValue as Float
                        previousView.translationX = -value
                        newView.translationX = surveyView.width - value
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator?) {
                            // Clearing the field lets the next transition animate normally instead
                            // of taking the skip-and-reset branch.
                            animator = null
                            surveyView.removeView(previousView)
                        }

                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    start()
                }
                // Stored after start() so a state arriving mid-slide sees this animator and cuts
                // it short.
                animator = valueAnimator
            }
            animationDirection == TransitionDirection.GoBackward -> {
                surveyView.addView(newView)
                val valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).apply {
                    duration = animDuration
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener { animation ->
                        val value = surveyView.width * animation.animatedValue as Float
                        previousView.translationX = value
                        newView.translationX = -(surveyView.width - value)
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator?) {
                            animator = null
                            surveyView.removeView(previousView)
                        }

                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    start()
                }
                animator = valueAnimator
            }
        }
    }

    /**
     * Attaches observers for the view state, error messages and back presses, then starts the view
     * model with the survey id. Starting comes last so the states it produces reach observers that
     * are already attached.
     */
    private fun observeViewState(surveyId: String) {
        viewModel.viewState.observe(this, { viewState ->
            Timber.d(viewState.toString())

            findViewById<ProgressBar>(ViewIds.basicProgress).apply {
                // The top progress bar shows only while loading or on a question; the intro,
                // transition and complete states hide it.
                visibility = if (viewState is SurveyLoadingState || viewState is SurveyQuestionState) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // Loading turns the bar indeterminate; question states turn it back into a determinate
            // position out of the question count.
            findViewById<ProgressBar>(ViewIds.basicProgress).isIndeterminate = viewState is SurveyLoadingState

            // Replaces the content with the loading layout without animating. This also guarantees
            // a child 0 that a later intro or question state can slide out.
            if (viewState is SurveyTransitionState) {
                findViewById<FrameLayout>(ViewIds.surveyContent).apply {
                    removeAllViews()
                    layoutInflater.inflate(
                        R.layout.content_survey_loading,
                        findViewById<FrameLayout>(ViewIds.surveyContent),
                        true
                    )
                }
            } else if (viewState is SurveyIntroState) {
                findViewById<Toolbar>(ViewIds.basicToolbar).apply {
                    title = viewState.survey.title
                }
                findViewById<ProgressBar>(ViewIds.basicProgress).apply {
                    // On the intro screen the bar is reset to zero, with its maximum set to the
                    // number of questions.
                    max = viewState.survey.questionCount
                    progress = 0
                }
                findViewById<FrameLayout>(ViewIds.surveyContent).apply {
                    // A transition needs a current view to slide out, so an empty content frame is
                    // treated as an error instead of showing the intro without animation.
                    val previousView = getChildAt(0)
                        ?: throw IllegalArgumentException("No current view while moving to $viewState")

                    // Inflated without attaching, because runTransition adds the view itself.
                    val introView = layoutInflater.inflate(
                        R.layout.content_survey_intro,
                        findViewById<FrameLayout>(ViewIds.surveyContent),
                        false
                    )

                    // Each theme image is loaded only when its URL is non-empty; otherwise the
                    // layout's default image stays.
                    themeStore.logoUrl.let { headerUrl ->
                        if (!headerUrl.isNullOrEmpty()) {
                            val headerImage = introView.findViewById<ImageView>(ViewIds.surveyIntroAppLogo)
                            headerImage.loadImage(headerUrl, scaleType = ImageView.ScaleType.FIT_CENTER)
                        }
                    }

                    themeStore.imageUrl.let { iconUrl ->
                        if (!iconUrl.isNullOrEmpty()) {
                            val iconImage = introView.findViewById<ImageView>(ViewIds.surveyIntroImage)
                            iconImage.loadImage(iconUrl)
                        }
                    }

                    val description = introView.findViewById<TextView>(ViewIds.surveyIntroDescription)
                    // API 24 and later use the flags overload in compact mode; older versions fall
                    // back to the deprecated two-argument overload. Both pass an HtmlImageGetter
                    // bound to this TextView for images in the description.
                    description.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            viewState.survey.description,
                            Html.FROM_HTML_MODE_COMPACT,
                            HtmlImageGetter(this@SurveyActivity, description),
                            null
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(viewState.survey.description, HtmlImageGetter(this@SurveyActivity, description), null)
                    }

                    introView.findViewById<Button>(ViewIds.surveyIntroStartButton).setOnClickListener {
                        // The start button moves on the same way as a question's next button does,
                        // by asking the view model for the next question.
                        viewModel.onGoToNextQuestion()
                    }

                    // Inside this apply block findViewById runs on the content frame itself, so
                    // the frame is passed back in as the container.
                    runTransition(findViewById(ViewIds.surveyContent), previousView, introView, viewState.transitionDirection)
                }
            } else if (viewState is SurveyQuestionState) {
                findViewById<Toolbar>(ViewIds.basicToolbar).apply {
                    title = viewState.survey.title
                }
                findViewById<ProgressBar>(ViewIds.basicProgress).apply {
                    max = viewState.survey.questionCount
                    // The bar shows the question's position against the question count; for
                    // example, position 3 of 10 fills 30 percent.
                    progress = viewState.question.position
                }
                findViewById<FrameLayout>(ViewIds.surveyContent).apply {
                    val previousView = getChildAt(0)
                        ?: throw IllegalArgumentException("No current view while moving to $viewState")
                    // Looks up any answer already given for this question by its id, so going back
                    // shows the earlier input; null when it is unanswered.
                    val answer = viewState.answers[viewState.question.id]
                    val questionView = buildQuestionView(viewState.question, answer)
                    runTransition(findViewById(ViewIds.surveyContent), previousView, questionView, viewState.transitionDirection)
                }
            } else if (viewState is SurveyCompleteState) {
                viewState.message.let { message ->
                    if (message != null) {
                        showToast(message, duration = Toast.LENGTH_LONG)
                    }
                }

                // Three outcomes: a submitted lease-renewal survey waits for the user to tap Done
                // in a dialog before finishing; any other submitted survey shows a thank-you toast
                // and finishes; a survey that was not submitted finishes silently.
                if (viewState.isSubmitted && viewState.isForLeaseRenewal) {
                    MaterialDialog(this).show {
                        message(R.string.survey_dialog_for_lease_renewal_thanks)
                        positiveButton(R.string.done) {
                            finish()
                        }
                    }
                } else if (viewState.isSubmitted) {
                    showResourceToast(R.string.survey_toast_thanks, Toast.LENGTH_LONG)
                    finish()
                } else {
                    finish()
                }
            } else if (viewState is SurveyLoadingState) {
                // During loading the question view stays on screen and only its next button is
                // turned off, so it cannot be tapped again until a new state arrives.
                val questionView = findViewById<FrameLayout>(ViewIds.surveyContent).getChildAt(0)
                val question = viewState.question
                val questionType = question.type
                // The helper returns Nothing, so a null type throws here while the branch still
                // has type Int.
                val buttonId = if (questionType == null) {
                    reportUnknownQuestionType()
                } else {
                    when (questionType) {
                        QuestionType.QuestionTypeFreeText -> ViewIds.surveyQuestionFreeTextNextButton
                        QuestionType.QuestionTypeRange -> ViewIds.surveyQuestionRangeNextButton
                        QuestionType.QuestionTypeMultipleSelect -> ViewIds.surveyQuestionMultipleSelectNextButton
                        // Single-select and multiple-choice questions are built from the same
                        // layout, so they share one next-button id.
                        QuestionType.QuestionTypeSingleSelect -> ViewIds.surveyQuestionMultipleChoiceNextButton
                        QuestionType.QuestionTypeMultipleChoice -> ViewIds.surveyQuestionMultipleChoiceNextButton
                    }
                }

                questionView.findViewById<Button>(buttonId).isEnabled = false
            }
        })

        viewModel.showErrorMessageState.observe(this, {
            // Each error the view model emits is shown as a toast.
            showToast(it)
        })

        viewModel.onBackPressedState.observe(this, {
            // Shown only when the view model emits on onBackPressedState. Exit finishes the
            // activity, which discards the answers; Cancel just closes the dialog.
            MaterialDialog(this@SurveyActivity).show {
                message(text = "Progress will be lost.")
                positiveButton(R.string.exit) {
                    finish()
                }
                negativeButton(R.string.cancel)
            }
        })

        // Called after all three observers are attached, and after any restore done in onCreate.
        viewModel.onCreate(surveyId)
    }

    /**
     * Keeps the free-text next button enabled exactly while the input holds at least one
     * character. Text of only spaces still enables it, but the click listener then sends nothing.
     */
    private class FreeTextWatcher(val questionView: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            questionView.findViewById<Button>(ViewIds.surveyQuestionFreeTextNextButton).isEnabled = !s.isNullOrEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* ignore */
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* ignore */
        }
    }

    private class FreeTextNextClickListener(
        val questionView: View,
        val updateAnswer: (SurveyAnswer) -> Unit,
        val question: SurveyQuestion
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val textAnswer = questionView.findViewById<EditText>(ViewIds.surveyQuestionFreeTextInput).text.toString()
            // Blank input is ignored, so a tap with whitespace-only text does nothing and no
            // answer is sent.
            if (textAnswer.isNotBlank()) {
                updateAnswer(SurveyAnswer.TextAnswer(question.id, textAnswer))
            }
        }
    }

    /**
     * Touch handler for the free-text input. While the input has focus it asks its parent not to
     * intercept touches, so drags scroll the text instead of the surrounding container. A scroll
     * action hands interception back and is consumed. Every other event returns false, so the
     * EditText still handles it.
     */
    private class FreeTextTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return if (v?.hasFocus() == true) {
                v.parent?.requestDisallowInterceptTouchEvent(true)
                // Masking drops the pointer-index bits, so the action compares equal to
                // ACTION_SCROLL whichever pointer produced it.
                when (event?.action?.and(MotionEvent.ACTION_MASK)) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }

        companion object {
            /**
             * The listener keeps no state, so a single shared instance serves every free-text
             * view.
             */
            val instance = FreeTextTouchListener()
        }
    }

    /**
     * Moves focus to the free-text input as if the user had touched it; buildQuestionView posts it
     * with a delay.
     */
    private class FreeTextFocusRunnable(val questionView: View) : Runnable {
        override fun run() {
            questionView.findViewById<EditText>(ViewIds.surveyQuestionFreeTextInput).requestFocusFromTouch()
        }
    }

    private class RangeSeekListener(val questionView: View) : SeekBar.OnSeekBarChangeListener {
        /**
         * Any progress change enables the button. fromUser is not checked, so changes made in code
         * count as well as drags.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            questionView.findViewById<Button>(ViewIds.surveyQuestionRangeNextButton).isEnabled = true
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) { /* ignore */
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) { /* ignore */
        }
    }

    private class RangeNextClickListener(
        val questionView: View,
        val updateAnswer: (SurveyAnswer) -> Unit,
        val question: SurveyQuestion
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Reads the seek bar's value when the button is tapped, not as it changes, and sends
            // it as a range answer.
            val value = questionView.findViewById<RatingSeekBar>(ViewIds.surveyQuestionRangeSeekBar).progress
            updateAnswer(SurveyAnswer.RangeAnswer(question.id, value))
        }
    }

    // Enables the next button only while at least one check box is checked.
    private class MultipleSelectUpdate(val questionView: View) : () -> Unit {
        override fun invoke() {
            // Each child is cast to CheckBox, so the layout must hold only check boxes. An empty
            // layout gives false, leaving the button disabled.
            val anyChecked = questionView
                .findViewById<LinearLayout>(ViewIds.surveyQuestionMultipleSelectCheckBoxLayout)
                .children
                .any { (it as CheckBox).isChecked }
            questionView.findViewById<Button>(ViewIds.surveyQuestionMultipleSelectNextButton).isEnabled = anyChecked
        }
    }

    private class MultipleSelectCheckedListener(val updateNextButton: () -> Unit) :
        CompoundButton.OnCheckedChangeListener {
        /**
         * Any check or uncheck re-evaluates the whole group rather than trusting the single
         * changed box.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            updateNextButton()
        }
    }

    private class MultipleSelectNextClickListener(
        val questionView: View,
        val updateAnswer: (SurveyAnswer) -> Unit,
        val question: SurveyQuestion
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Collects the choices of checked boxes in layout order. mapNotNull drops any box
            // whose tag is not a SurveyChoice. If none are checked, an empty list is still sent.
            val choices = questionView
                .findViewById<LinearLayout>(ViewIds.surveyQuestionMultipleSelectCheckBoxLayout)
                .children
                .map { it as CheckBox }
                .filter { it.isChecked }
                .mapNotNull { it.tag as? SurveyChoice }
                .toList()
            updateAnswer(SurveyAnswer.MultipleSelectAnswer(question.id, choices))
        }
    }

    /**
     * Inflates the layout for the question's type, fills it with the question text and its
     * choices, restores any earlier answer, labels the button as submit on the last question, and
     * wires the listeners that send answers. The view is returned detached; runTransition attaches
     * it.
     */
    private fun buildQuestionView(question: SurveyQuestion, answer: SurveyAnswer?): View {
        // Every question type sends its answer through this one callback to the view model.
        val updateAnswer: (SurveyAnswer) -> Unit = { viewModel.onAnswerUpdated(it) }
        return when (question.type) {
            QuestionType.QuestionTypeFreeText -> layoutInflater.inflate(
                R.layout.content_survey_question_free_text,
                findViewById<FrameLayout>(ViewIds.surveyContent),
                false
            ).apply {
                findViewById<TextView>(ViewIds.surveyQuestionFreeTextText).text = question.text
                // The watcher is added before the earlier answer is restored, so restored text
                // enables the next button at once.
                findViewById<EditText>(ViewIds.surveyQuestionFreeTextInput).addTextChangedListener(FreeTextWatcher(this))
                if (answer is SurveyAnswer.TextAnswer) {
                    findViewById<EditText>(ViewIds.surveyQuestionFreeTextInput).setText(answer.text)
                }
                if (question.isLast) {
                    findViewById<Button>(ViewIds.surveyQuestionFreeTextNextButton).setText(R.string.survey_question_button_submit)
                }
                findViewById<Button>(ViewIds.surveyQuestionFreeTextNextButton).setOnClickListener(
                    FreeTextNextClickListener(
                        this,
                        updateAnswer,
                        question
                    )
                )
                findViewById<EditText>(ViewIds.surveyQuestionFreeTextInput).setOnTouchListener(FreeTextTouchListener.instance)
                // Focus is requested 200 ms later, on a Handler for the current thread, after
                // runTransition has attached the view.
                Handler().postDelayed(FreeTextFocusRunnable(this), 200)
            }

            QuestionType.QuestionTypeSingleSelect -> layoutInflater.inflate(
                R.layout.content_survey_question_multiple_choice,
                findViewById<FrameLayout>(ViewIds.surveyContent),
                false
            ).apply {
                findViewById<TextView>(ViewIds.surveyQuestionMultipleChoiceText).text = question.text

                // Each choice becomes a radio button tagged with its SurveyChoice. The tag is
                // later used to find the selected choice and to restore an earlier answer.
                question.choices.forEach { choice ->
                    val radioButton = layoutInflater.inflate(
                        R.layout.content_survey_question_multiple_choice_radio_button,
                        findViewById(ViewIds.surveyQuestionMultipleChoiceRadioGroup),
                        false
                    ) as RadioButton
                    radioButton.text = choice.text
                    radioButton.tag = choice
                    findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).addView(radioButton)
                }

                // Any selection enables the next button; the button is not disabled again.
                findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).setOnCheckedChangeListener { _, _ ->
                    findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).isEnabled = true
                }

                if (answer != null) {
                    // A stored answer of any other type is an error for this layout, so it throws
                    // instead of showing an empty selection.
                    val choice = when (answer) {
                        is SurveyAnswer.ChoiceAnswer -> answer.choice
                        else -> throw IllegalStateException("Cannot inflate question view with invalid answer $answer")
                    }
                    // Finds the button whose tag equals the earlier choice; if none matches, -1 is
                    // used and check(-1) clears the selection.
                    val id = findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup)
                        .children
                        .firstOrNull { it.tag == choice }
                        ?.id
                        ?: -1
                    // Called after the listener is set, so restoring a selection also enables the
                    // next button.
                    findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).check(id)
                }

                if (question.isLast) {
                    findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).setText(R.string.survey_question_button_submit)
                }

                findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).setOnClickListener {
                    val buttonId = findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).checkedRadioButtonId
                    // -1 means no button is checked, and the tap sends nothing.
                    if (buttonId != -1) {
                        val choice = (findViewById<RadioButton>(buttonId).tag as? SurveyChoice)
                        if (choice != null) {
                            updateAnswer(SurveyAnswer.ChoiceAnswer(question.id, choice))
                        }
                    }
                }

                // Dismisses any soft keyboard still open, for example from a free-text question
                // shown just before.
                this@SurveyActivity.findViewById<FrameLayout>(ViewIds.surveyContent).hideKeyboard()
            }

            // Built exactly like the single-select case: the same layout, the same radio buttons
            // tagged with their choices, and a ChoiceAnswer sent on next.
            QuestionType.QuestionTypeMultipleChoice -> layoutInflater.inflate(
                R.layout.content_survey_question_multiple_choice,
                findViewById<FrameLayout>(ViewIds.surveyContent),
                false
            ).apply {
                findViewById<TextView>(ViewIds.surveyQuestionMultipleChoiceText).text = question.text

                question.choices.forEach { choice ->
                    val radioButton = layoutInflater.inflate(
                        R.layout.content_survey_question_multiple_choice_radio_button,
                        findViewById(ViewIds.surveyQuestionMultipleChoiceRadioGroup),
                        false
                    ) as RadioButton
                    radioButton.text = choice.text
                    radioButton.tag = choice
                    findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).addView(radioButton)
                }

                findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).setOnCheckedChangeListener { _, _ ->
                    findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).isEnabled = true
                }

                if (answer != null) {
                    // As above, only a ChoiceAnswer can be restored here; any other stored answer
                    // type throws.
                    val choice = when (answer) {
                        is SurveyAnswer.ChoiceAnswer -> answer.choice
                        else -> throw IllegalStateException("Cannot inflate question view with invalid answer $answer")
                    }
                    val id = findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup)
                        .children
                        .firstOrNull { it.tag == choice }
                        ?.id
                        ?: -1
                    findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).check(id)
                }

                if (question.isLast) {
                    findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).setText(R.string.survey_question_button_submit)
                }

                findViewById<Button>(ViewIds.surveyQuestionMultipleChoiceNextButton).setOnClickListener {
                    val buttonId = findViewById<RadioGroup>(ViewIds.surveyQuestionMultipleChoiceRadioGroup).checkedRadioButtonId
                    if (buttonId != -1) {
                        val choice = (findViewById<RadioButton>(buttonId).tag as? SurveyChoice)
                        if (choice != null) {
                            updateAnswer(SurveyAnswer.ChoiceAnswer(question.id, choice))
                        }
                    }
                }

                this@SurveyActivity.findViewById<FrameLayout>(ViewIds.surveyContent).hideKeyboard()
            }

            QuestionType.QuestionTypeMultipleSelect -> layoutInflater.inflate(
                R.layout.content_survey_question_multiple_select,
                findViewById<FrameLayout>(ViewIds.surveyContent),
                false
            ).apply {
                findViewById<TextView>(ViewIds.surveyQuestionMultipleSelectText).text = question.text
                // Earlier selections, or an empty list when there is no multiple-select answer;
                // `in` below compares choices with equals.
                val existingElements: List<SurveyChoice> = (answer as? SurveyAnswer.MultipleSelectAnswer)?.choices
                    ?: listOf()
                question.choices.forEach { choice ->
                    val checkBox = layoutInflater.inflate(
                        R.layout.content_survey_question_multiple_select_check_box,
                        findViewById(ViewIds.surveyQuestionMultipleSelectCheckBoxLayout),
                        false
                    ) as CheckBox
                    checkBox.text = choice.text
                    checkBox.tag = choice
                    checkBox.isChecked = choice in existingElements
                    findViewById<LinearLayout>(ViewIds.surveyQuestionMultipleSelectCheckBoxLayout).addView(checkBox)
                }

                // The button state is computed once from the restored check boxes. The listeners
                // are attached only afterwards, so setting isChecked during inflation does not
                // trigger them.
                val updateNextButton = MultipleSelectUpdate(this)
                val checkListener = MultipleSelectCheckedListener(updateNextButton)
                updateNextButton.invoke()

                // Every check box shares one listener, which re-evaluates the whole group.
                findViewById<LinearLayout>(ViewIds.surveyQuestionMultipleSelectCheckBoxLayout).childViews().forEach {
                    (it as CheckBox).setOnCheckedChangeListener(checkListener)
                }

                if (question.isLast) {
                    findViewById<Button>(ViewIds.surveyQuestionMultipleSelectNextButton).setText(R.string.survey_question_button_submit)
                }

                findViewById<Button>(ViewIds.surveyQuestionMultipleSelectNextButton).setOnClickListener(
                    MultipleSelectNextClickListener(
                        this,
                        updateAnswer,
                        question
                    )
                )

                this@SurveyActivity.findViewById<FrameLayout>(ViewIds.surveyContent).hideKeyboard()
            }

            QuestionType.QuestionTypeRange -> layoutInflater.inflate(
                R.layout.content_survey_question_range,
                findViewById<FrameLayout>(ViewIds.surveyContent),
                false
            ).apply {
                findViewById<TextView>(ViewIds.surveyQuestionRangeText).text = question.text
                findViewById<RatingSeekBar>(ViewIds.surveyQuestionRangeSeekBar).setOnSeekBarChangeListener(RangeSeekListener(this))
                // Restores an earlier range answer, or starts at 5 when there is none. The
                // listener is set first, so this assignment can enable the next button.
                findViewById<RatingSeekBar>(ViewIds.surveyQuestionRangeSeekBar).progress = (answer as? SurveyAnswer.RangeAnswer)?.value ?: 5
                if (question.isLast) {
                    findViewById<Button>(ViewIds.surveyQuestionRangeNextButton).setText(R.string.survey_question_button_submit)
                }
                findViewById<Button>(ViewIds.surveyQuestionRangeNextButton).setOnClickListener(
                    RangeNextClickListener(
                        this,
                        updateAnswer,
                        question
                    )
                )
                this@SurveyActivity.findViewById<FrameLayout>(ViewIds.surveyContent).hideKeyboard()
            }

            else -> reportUnknownQuestionType()
        }
    }

    /**
     * Returning Nothing lets callers use it where a value is expected, such as the button id above
     * and the else branch of buildQuestionView.
     */
    private fun reportUnknownQuestionType(): Nothing {
        throw IllegalStateException("Survey with unknown question type")
    }

    /**
     * Delegates to the lazy declared at the top of the class; the view model is created on first
     * access.
     */
    private val viewModel by viewModelLazy

    /**
     * Short animation duration in milliseconds, read once on first access.
     */
    private val animDuration by shortAnimTimeLazy
}
