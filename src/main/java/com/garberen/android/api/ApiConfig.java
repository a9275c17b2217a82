/*
 * Builds the headers that ApiClient's interceptor and ApiRequest.prepare add to backend requests.
 */
package com.garberen.android.api;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * What every request to the backend carries.
 */
public final class ApiConfig {

    public static final class ApiRequestHeaders {
        public static final String TOKEN = "X-Mobile-Doorman-Token";
        public static final String APP_NAME = "X-App-Name";

        /** The app's name, and the resident's token once signed in. */
        public static Map<String, String> getHeaders() {
            // Built fresh on each call, so a new app name or token applies to the next request.
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put(APP_NAME, Application.getInstance().getAppNameHeader());
            String token = AppPreferences.INSTANCE.getAuthToken();
            // Before sign-in, or after logout clears it, the token header is left out.
            if (token != null)
                headers.put(TOKEN, token);
            return headers;
        }
    }
}
