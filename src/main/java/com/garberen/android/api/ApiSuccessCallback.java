package com.garberen.android.api;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;

/**
 * A listener for callers that only handle success: a failure shows a snackbar on the given view,
 * with the backend's message, else the caller's error text.
 */
public abstract class ApiSuccessCallback implements ApiRequest.ApiRequestListener {
    private final View view;
    @StringRes
    private final int errorResId;

    /**
     * This falls back to the generic error text.
     */
    public ApiSuccessCallback(View view) {
        this(view, R.string.error_generic);
    }

    public ApiSuccessCallback(View view, @StringRes int errorResId) {
        this.view = view;
        this.errorResId = errorResId;
    }

    /**
     * Being final keeps every failure going through onFailure, which subclasses override instead.
     */
    @Override
    public final void onError(Integer code, String message, ApiRequest request, JSONObject json) {
        onFailure(code, message, request, json);
    }

    public void onFailure(Integer code, String error, ApiRequest failedRequest, JSONObject result) {
        // The backend's text shows only when the answer has "message". A network failure (json
        // null) shows the resource text.
        String text = result != null && result.has("message") ? error : view.getContext().getString(errorResId);
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
