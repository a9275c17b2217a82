/*
 * Builds a POST to feedbacks.json through the ApiRequest base, putting the user's text under the
 * feedback key of the inherited params JSON; any JSONException while filling params is rethrown as
 * an unchecked exception.
 */
package com.garberen.android.api.account;

import com.garberen.android.api.ApiRequest;

import org.json.JSONException;

public class FeedbackRequest extends ApiRequest {

    private final String feedback;

    public FeedbackRequest(String str, ApiRequest.ApiRequestListener apiRequestListener) {
        super("feedbacks.json", HttpMethod.POST, apiRequestListener);
        feedback = str;
        // This must run after feedback is assigned, because populateParams copies that field into
        // params.
        populateParams();
    }

    private void populateParams() {
        try {
            params.put("feedback", this.feedback);
        } catch (JSONException unused) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
