package com.garberen.android.ui.survey

import android.os.Parcel
import android.os.Parcelable
import com.garberen.android.model.Survey
import com.garberen.android.model.SurveyAnswer
import com.garberen.android.model.SurveyQuestion
import java.io.Serializable

enum class TransitionDirection { RemoveCurrentView, GoForward, GoBackward }

/**
 * What the survey screen shows. A state is saved across recreation as a whole, in its serialized
 * form.
 */
sealed class SurveyViewState : Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * The whole state, survey and answers included, goes through Java serialization, so every
     * field type must be Serializable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object CREATOR : Parcelable.Creator<SurveyViewState> {
        // Reads back what writeToParcel wrote. Only SurveyViewState instances are ever written, so
        // the cast holds.
        override fun createFromParcel(source: Parcel) = source.readSerializable() as SurveyViewState

        override fun newArray(size: Int) = arrayOfNulls<SurveyViewState>(size)
    }
}

/** The loading view, shown before the survey and before a restored state. */
object SurveyTransitionState : SurveyViewState() {
    /**
     * Deserializing returns the single instance, so identity checks and when branches still match
     * it.
     */
    private fun readResolve(): Any = SurveyTransitionState
}

data class SurveyIntroState(val survey: Survey, val transitionDirection: TransitionDirection) : SurveyViewState()

data class SurveyQuestionState(
    val survey: Survey,
    val question: SurveyQuestion,
    val answers: HashMap<String, SurveyAnswer>,
    val transitionDirection: TransitionDirection
) : SurveyViewState()

/** The answers are being sent. */
data class SurveyLoadingState(val question: SurveyQuestion) : SurveyViewState()

data class SurveyCompleteState(val message: String?, val isSubmitted: Boolean, val isForLeaseRenewal: Boolean) : SurveyViewState()
