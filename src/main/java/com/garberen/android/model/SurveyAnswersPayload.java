package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All answers of a survey, as the alternative submission takes them.
 */
public final class SurveyAnswersPayload {
    @SerializedName("answers")
    private final List<SubmittedSurveyAnswer> answers;

    /**
     * Same shape as SurveyAnswerRequest: the given list, uncopied, under "answers".
     */
    public SurveyAnswersPayload(List<SubmittedSurveyAnswer> answers) {
        this.answers = answers;
    }
}
