/*
 * Sends a POST to users/update_current_user.json through ApiRequest, nesting the notification
 * preference inside a user object so that params becomes {"user": {"notification_preference":
 * ...}}.
 */
package com.garberen.android.api.account;

import com.garberen.android.api.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCurrentUserRequest extends ApiRequest {

    private final String notificationPreference;

    public UpdateCurrentUserRequest(String str, ApiRequest.ApiRequestListener apiRequestListener) {
        super("users/update_current_user.json", HttpMethod.POST, apiRequestListener);
        notificationPreference = str;
        populateParams();
    }

    private void populateParams() {
        try {
            // The inner object is filled first and then added under user. A null preference makes
            // org.json's put drop the key, which leaves {"user": {}}.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("notification_preference", notificationPreference);
            this.params.put("user", jSONObject);
        } catch (JSONException unused) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
