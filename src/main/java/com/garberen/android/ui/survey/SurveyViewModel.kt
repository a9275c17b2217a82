/*
 * Keeps the survey screen's state in LiveData and moves it from the loading view to the intro, the
 * questions, the sending state and completion. The screen calls onRestoreState with any saved
 * state before onCreate, which then shows that state again or loads the survey. Answers gather in
 * a map keyed by question id that each question state carries. Errors reach the screen as one-time
 * events. onBackPressed steps through the questions or raises an event for the screen to handle
 * leaving.
 */
package com.garberen.android.ui.survey

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.survey.SurveyApi
import com.garberen.android.model.SubmittedSurveyAnswer
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.SurveyAnswerRequest
import com.garberen.android.model.SurveyQuestion
import com.garberen.android.util.SingleEventLiveData
import com.garberen.android.util.ViewUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Leads the resident through a survey: intro, one question at a time, then the answers are sent
 * together with the last one (surveys/{id} loads, user_surveys/{id}/answers takes the answers).
 */
class SurveyViewModel : ViewModel() {
    private val state = MutableLiveData<SurveyViewState>()
    val viewState: LiveData<SurveyViewState> = state
    val showErrorMessageState = SingleEventLiveData<String>()
    val onBackPressedState = SingleEventLiveData<Unit>()

    /**
     * Set by every onCreate, including after a restore, and read when the answers are sent.
     */
    private var surveyId: String? = null

    fun onRestoreState(viewState: SurveyViewState) {
        state.value = viewState
    }

    /**
     * Before the first state exists the transition state is saved, which onCreate treats as
     * nothing saved and so loads afresh.
     */
    fun saveViewState(): Parcelable = state.value ?: SurveyTransitionState

    fun onCreate(id: String) {
        surveyId = id
        val current = state.value
        state.value = SurveyTransitionState
        // Intro and question states come back with RemoveCurrentView, so their view replaces the
        // loading view instead of sliding in; loading and complete states come back unchanged.
        when (current) {
            // a new screen shows its loading view first, then what was on screen
            is SurveyIntroState -> post(current.copy(transitionDirection = TransitionDirection.RemoveCurrentView))
            is SurveyQuestionState -> post(current.copy(transitionDirection = TransitionDirection.RemoveCurrentView))
            is SurveyLoadingState, is SurveyCompleteState -> post(current)
            else -> load(id)
        }
    }

    private fun post(viewState: SurveyViewState) {
        // The post lands after the current call returns, so observers see the transition state
        // first.
        Handler(Looper.getMainLooper()).post { state.value = viewState }
    }

    private fun load(id: String) {
        SurveyApi.FACTORY.api.fetchSurvey(id).enqueue(object : Callback<SurveyApi.SurveyResponse> {
            override fun onResponse(call: Call<SurveyApi.SurveyResponse>, response: Response<SurveyApi.SurveyResponse>) {
                val survey = response.body()?.survey
                if (response.isSuccessful && survey != null)
                    // Anything but a 2xx answer with a survey leaves the loading view up and sends
                    // the message as an event.
                    state.value = SurveyIntroState(numbered(survey), TransitionDirection.RemoveCurrentView)
                else
                    showErrorMessageState.value = ViewUtils.getErrorMessage(response)
            }

            override fun onFailure(call: Call<SurveyApi.SurveyResponse>, t: Throwable) {
                showErrorMessageState.value = t.message
            }
        })
    }

    /**
     * Positions start at 1 and only the last question is marked: three questions get positions 1,
     * 2 and 3, with 3 last. Null question or choice lists become empty.
     */
    private fun numbered(survey: Survey) = survey.copy(questions = survey.questions.orEmpty().mapIndexed { index, question ->
        question.copy(choices = question.choices.orEmpty(), position = index + 1, isLast = index == survey.questions.size - 1)
    })

    fun onGoToNextQuestion() {
        val intro = state.value as? SurveyIntroState ?: return
        // Answers start empty, so going back to the intro and forward again drops any already
        // given.
        state.value = SurveyQuestionState(intro.survey, intro.survey.questions.first(), HashMap(), TransitionDirection.GoForward)
    }

    fun onAnswerUpdated(answer: SurveyAnswer) {
        val current = state.value as? SurveyQuestionState ?: return
        val answers = HashMap(current.answers).apply { put(answer.questionId, answer) }
        if (!current.question.isLast) {
            // Because positions start at 1, position indexes the next question: at position 2 this
            // is questions[2], the third.
            val next = current.survey.questions[current.question.position]
            state.value = SurveyQuestionState(current.survey, next, answers, TransitionDirection.GoForward)
            return
        }
        state.value = SurveyLoadingState(current.question)
        // Answers go in question order, and unanswered questions are left out.
        val request = SurveyAnswerRequest(current.survey.questions.mapNotNull { answers[it.id]?.let(::toApi) })
        SurveyApi.FACTORY.api.submitAnswers(surveyId, request).enqueue(object : Callback<ArrayList<SubmittedSurveyAnswer>> {
            override fun onResponse(call: Call<ArrayList<SubmittedSurveyAnswer>>, response: Response<ArrayList<SubmittedSurveyAnswer>>) {
                if (response.isSuccessful)
                    state.value = SurveyCompleteState(null, true, current.survey.isForLeaseRenewal)
                else
                    failed(ViewUtils.getErrorMessage(response))
            }

            override fun onFailure(call: Call<ArrayList<SubmittedSurveyAnswer>>, t: Throwable) = failed(t.message)

            private fun failed(message: String?) {
                showErrorMessageState.value = message
                // Returns to the last question with all answers kept, so answering it again sends
                // them again.
                state.value = current.copy(answers = answers, transitionDirection = TransitionDirection.RemoveCurrentView)
            }
        })
    }

    private fun toApi(answer: SurveyAnswer) = SubmittedSurveyAnswer(answer.questionId, when (answer) {
        is SurveyAnswer.TextAnswer -> listOf(answer.text)
        is SurveyAnswer.RangeAnswer -> listOf(answer.value.toString())
        is SurveyAnswer.MultipleSelectAnswer -> answer.choices.map { it.text }
        is SurveyAnswer.ChoiceAnswer -> listOf(answer.choice.text)
    })

    /** Back steps to the previous question, or from the first to the intro; elsewhere it asks before leaving. */
    fun onBackPressed() {
        val current = state.value
        if (current is SurveyQuestionState) {
            val position = current.question.position
            state.value = if (position == 1)
                SurveyIntroState(current.survey, TransitionDirection.GoBackward)
            else
                current.copy(question = current.survey.questions[position - 2], transitionDirection = TransitionDirection.GoBackward)
        } else if (current !is SurveyLoadingState) {
            onBackPressedState.value = Unit
        }
    }
}
