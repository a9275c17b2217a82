package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * The look of a building's app, as the backend sends it.
 */
public final class Branding {
    /**
     * Filled by Gson from the backend's keys; any key absent from the answer leaves its field
     * null.
     */
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("primary_color")
    private String primaryColor;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }
}
