package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An answer as the backend takes and keeps it: the question and the values given.
 */
public final class SubmittedSurveyAnswer {
    @SerializedName("question_id")
    private final String questionId;
    @SerializedName("values")
    private final List<String> values;

    /**
     * The list is kept as given, not copied; later changes to it show in what Gson serializes.
     */
    public SubmittedSurveyAnswer(String questionId, List<String> values) {
        this.questionId = questionId;
        this.values = values;
    }

    public String getQuestionId() {
        return questionId;
    }

    public List<String> getValues() {
        return values;
    }
}
