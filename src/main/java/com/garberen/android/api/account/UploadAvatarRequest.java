/*
 * Sends a POST to users/upload_avatar.json, putting the avatar string under the avatar key of the
 * inherited params. It passes 0L as an extra argument to the ApiRequest constructor, which the
 * other requests here leave out.
 */
package com.garberen.android.api.account;

import com.garberen.android.api.ApiRequest;

import org.json.JSONException;

public class UploadAvatarRequest extends ApiRequest {

    private final String avatar;

    public UploadAvatarRequest(String str, ApiRequest.ApiRequestListener apiRequestListener) {
        super("users/upload_avatar.json", HttpMethod.POST, 0L, apiRequestListener);
        avatar = str;
        // Must run after avatar is assigned, because populateParams reads that field.
        populateParams();
    }

    private void populateParams() {
        try {
            this.params.put("avatar", this.avatar);
        } catch (JSONException unused) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
