/*
 * Bundles the details a resident gives about themselves for Gson to serialize as a request body.
 * There are no getters, so the values leave the object only through serialization.
 */
package com.garberen.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a resident who was not found by phone or email tells about themselves.
 */
public final class UserLookupDetails {
    @SerializedName("first_name")
    private final String firstName;
    @SerializedName("last_name")
    private final String lastName;
    @SerializedName("email")
    private final String email;
    @SerializedName("unit_number")
    private final String unitNumber;
    @SerializedName("building_id")
    private final String buildingId;
    /**
     * The field is named phoneNumber, but Gson writes it under the key "phone".
     */
    @SerializedName("phone")
    private final String phoneNumber;

    public UserLookupDetails(String firstName, String lastName, String email, String unitNumber, String buildingId, String phoneNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.unitNumber = unitNumber;
        this.buildingId = buildingId;
        this.phoneNumber = phoneNumber;
    }
}
