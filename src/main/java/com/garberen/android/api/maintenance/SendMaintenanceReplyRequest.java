package com.garberen.android.api.maintenance;

import com.garberen.android.api.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the message thread of a maintenance request with its first message; the answer holds
 * the new "message_thread".
 */
public class SendMaintenanceReplyRequest extends ApiRequest {

    public SendMaintenanceReplyRequest(String maintenanceRequestId, String body, ApiRequest.ApiRequestListener apiRequestListener) {
        // This is a POST, so it is never cached.
        super("maintenance_requests/" + maintenanceRequestId + "/messages.json", HttpMethod.POST, apiRequestListener);
        try {
            // The body uses the same {"message": {"body": ...}} shape as the other message
            // requests.
            params.put("message", new JSONObject().put("body", body));
        } catch (JSONException unused) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
