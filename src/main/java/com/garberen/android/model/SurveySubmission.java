package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A whole survey's answers, for the survey detail endpoint.
 */
public final class SurveySubmission {
    @SerializedName("answers")
    private final List<SubmittedSurveyAnswer> answers;

    /**
     * The list is held as given and serialized under "answers".
     */
    public SurveySubmission(List<SubmittedSurveyAnswer> answers) {
        this.answers = answers;
    }
}
