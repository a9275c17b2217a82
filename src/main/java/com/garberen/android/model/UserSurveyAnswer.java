package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An answer the resident gave earlier, as the backend keeps it.
 */
public final class UserSurveyAnswer {
    /**
     * Same keys as SubmittedSurveyAnswer, read by Gson through reflection.
     */
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("values")
    private List<String> values;
}
