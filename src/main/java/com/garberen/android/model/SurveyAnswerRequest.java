package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All answers of a survey, sent at once.
 */
public final class SurveyAnswerRequest {
    @SerializedName("answers")
    private final List<SubmittedSurveyAnswer> answers;

    /**
     * Gson sends the list under "answers"; it is kept as given, not copied.
     */
    public SurveyAnswerRequest(List<SubmittedSurveyAnswer> answers) {
        this.answers = answers;
    }
}
