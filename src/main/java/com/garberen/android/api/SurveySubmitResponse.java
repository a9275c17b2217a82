package com.garberen.android.api;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's answer to a submitted survey.
 */
public final class SurveySubmitResponse {
    /**
     * Gson fills these fields by their serialized names; nothing here reads them.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
}
