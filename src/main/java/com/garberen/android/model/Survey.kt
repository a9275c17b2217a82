/*
 * Describes a survey as Gson reads it, the types its questions can have, and the answers the
 * resident gives, one per question and keyed by questionId.
 */
package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A survey the resident is asked to answer, as the backend sends it.
 */
data class Survey(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("for_lease_renewal") val isForLeaseRenewal: Boolean,
    @SerializedName("questions") val questions: List<SurveyQuestion>
) : Serializable {
    val questionCount: Int
        get() = questions.size
}

/**
 * Gson maps each SerializedName string to its constant. A type string outside these five is read
 * as null, which the nullable type field allows.
 */
enum class QuestionType {
    @SerializedName("free_text") QuestionTypeFreeText,
    @SerializedName("range") QuestionTypeRange,
    @SerializedName("multiple_select") QuestionTypeMultipleSelect,
    @SerializedName("single_select") QuestionTypeSingleSelect,
    @SerializedName("multiple_choice") QuestionTypeMultipleChoice
}

/**
 * One question; position counts from 1, and the last question submits the survey.
 */
data class SurveyQuestion(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: QuestionType?,
    @SerializedName("text") val text: String,
    @SerializedName("choices") val choices: List<SurveyChoice>,
    val position: Int = 0,
    val isLast: Boolean = false
) : Serializable

data class SurveyChoice(@SerializedName("text") val text: String) : Serializable

/**
 * The resident's answer to one question.
 */
sealed class SurveyAnswer : Serializable {
    /**
     * Each subclass fills in questionId so the answer can be matched to the SurveyQuestion with
     * that id.
     */
    abstract val questionId: String

    data class TextAnswer(override val questionId: String, val text: String) : SurveyAnswer()
    /**
     * A range answer holds one integer value. A choice answer holds one chosen SurveyChoice, and a
     * multiple select answer holds a list of them.
     */
    data class RangeAnswer(override val questionId: String, val value: Int) : SurveyAnswer()
    data class MultipleSelectAnswer(override val questionId: String, val choices: List<SurveyChoice>) : SurveyAnswer()
    data class ChoiceAnswer(override val questionId: String, val choice: SurveyChoice) : SurveyAnswer()
}
