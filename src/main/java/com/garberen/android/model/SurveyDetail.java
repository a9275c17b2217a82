package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A survey as the survey detail endpoint describes it.
 */
public final class SurveyDetail {
    /**
     * No constructor or getters; Gson fills the fields by reflection.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
}
