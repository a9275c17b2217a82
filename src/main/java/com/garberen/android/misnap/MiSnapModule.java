/*
 * Lets JavaScript open the check-capture workflow activity and get back the captured image.
 * `start` validates the config map, then stores the promise and the document type. It builds JSON
 * job settings and launches the workflow for a result. The listener registered in the constructor
 * receives that result and settles the stored promise: a JPEG data URI on success, null on cancel,
 * or a rejection. One promise is held at a time, so a later `start` replaces the stored one.
 */
package com.garberen.android.misnap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanlazo.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MiSnapModule extends ReactContextBaseJavaModule {
    private static final String ERROR_CAPTURE_IMAGE = "Something went wrong with captured image.";
    private static final String ERROR_GENERIC = "Something went wrong.";
    private static final String ERROR_CANCELLATION = "Something went wrong when attempted to cancel.";
    private static final String ERROR_PERMISSION_RESTRICTED = "Camera permission has been restricted.";
    private static final String ERROR_PERMISSION_DENIED = "Camera permission has been denied.";
    /**
     * Marks the workflow launch so the listener can tell its result from other activity results
     * sent to the React context.
     */
    private static final int CHECKSCAN_REQUEST_CODE = 30121;
    private static final String CHECK_FRONT = "CheckFront";
    private static final String CHECK_BACK = "CheckBack";
    private static final String KEY_DOC_TYPE = "docType";
    private static final String KEY_IMAGE_QUALITY = "imageQuality";
    /**
     * Same values as Android's `Activity.RESULT_OK` (-1) and `Activity.RESULT_CANCELED` (0).
     */
    private static final int RESULT_OK = -1;
    private static final int RESULT_CANCELED = 0;
    private static final String MODULE_NAME = "MiSnap";
    /**
     * Static, so it holds the context of whichever module instance was built last.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Set by `setConfiguration` and settled later by `startMiSnapflow` or the activity listener.
     */
    private Promise mPromise;
    /**
     * Static and shared; written by `setConfiguration` and read by `getMiSnapParameters`, so those
     * two must run in that order.
     */
    private static String docType;
    public static final Companion Companion = new Companion();

    /**
     * Returns an error message for the first missing required key, or an empty string.
     */
    private final String validate(ReadableMap config) {
        // Keys are checked in order, so when both are missing the message is "docType key is
        // required".
        String[] requiredKeys = {KEY_DOC_TYPE, KEY_IMAGE_QUALITY};
        for (String key : requiredKeys) {
            if (!config.hasKey(key)) {
                return key + " key is required";
            }
        }

        return "";
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return MODULE_NAME;
    }

    public MiSnapModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registered once for the module's lifetime, so the listener sees every activity result
        // the React context forwards.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Lets JavaScript match doc types and compare rejection messages against these exact strings.
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("CHECK_FRONT", CHECK_FRONT);
        constants.put("CHECK_BACK", CHECK_BACK);
        constants.put("ERROR_CANCELLATION", ERROR_CANCELLATION);
        constants.put("ERROR_CAPTURE_IMAGE", ERROR_CAPTURE_IMAGE);
        constants.put("ERROR_PERMISSION_DENIED", ERROR_PERMISSION_DENIED);
        constants.put("ERROR_PERMISSION_RESTRICTED", ERROR_PERMISSION_RESTRICTED);
        constants.put("ERROR_GENERIC", ERROR_GENERIC);
        return constants;
    }

    private final void reject(String code) {
        // The rejection code is always "error"; the argument becomes the message.
        this.mPromise.reject("error", code);
    }

    /**
     * Needs `mPromise` already set, because with no current activity it rejects that promise at
     * once.
     */
    private final void startMiSnapflow(JSONObject parameters) {
        Activity activity = this.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MiSnapWorkflowActivity_UX2.class);
            // The job settings travel as one serialized JSON string extra.
            intent.putExtra("misnap.lanlazo.com.JobSettings", parameters.toString());
            activity.startActivityForResult(intent, CHECKSCAN_REQUEST_CODE);
        } else {
            this.reject("Something went wrong.");
        }
    }

    private final JSONObject getMiSnapParameters(ReadableMap config) {
        JSONObject parameters = new JSONObject();
        int imageQuality = config.getInt(KEY_IMAGE_QUALITY);

        try {
            parameters.put("MiSnapRequestOCR", 0);
            parameters.put("MiSnapAllowScreenshots", 1);
            parameters.put("MiSnapFocusMode", 4);
            parameters.put("AppVersion", "4.4.0");
            parameters.put("MiSnapDocumentType", docType);
            parameters.put("MiSnapImageQuality", imageQuality);
            // Constant-first `equals` also copes with a null `docType`; only "CheckFront" gets
            // `config.geo` = 0, and "CheckBack" omits it.
            if (CHECK_FRONT.equals(docType)) {
                parameters.put("config.geo", 0);
            }
        } catch (JSONException e) {
            this.reject("Something went wrong.");
        }

        return parameters;
    }

    @ReactMethod
    public final void start(ReadableMap config, Promise promise) {
        String message = this.validate(config);
        // An empty message means valid; a missing `imageQuality` gives "MiSnap failed to open -
        // imageQuality key is required".
        if (message.length() != 0) {
            // Rejects the promise passed in directly; on this path `mPromise` is never touched.
            promise.reject("error", "MiSnap failed to open - " + message);
        } else {
            // Must come first, since building the parameters reads the static `docType` it sets.
            this.setConfiguration(config, promise);
            JSONObject parameters = this.getMiSnapParameters(config);
            this.startMiSnapflow(parameters);
        }

    }

    private final void setConfiguration(ReadableMap config, Promise promise) {
        docType = config.getString(KEY_DOC_TYPE);
        this.mPromise = promise;
    }

    /**
     * Returns the captured picture as a JPEG data URI, or an empty string when the capture did not succeed.
     */
    private final String getBase64EncodedJPEG(Intent data) {
        Bundle mBundle = data.getExtras();
        String mResultCode = mBundle.getString(MiSnapWorkflowActivity_UX2.EXTRA_RESULT_CODE);
        // Only these two success codes count; any other code returns "" and the listener rejects
        // with the captured-image message.
        if ("SuccessVideo".equals(mResultCode) || "SuccessStillCamera".equals(mResultCode)) {
            // Base64.DEFAULT inserts line breaks into long output.
            String encoded = Base64.encodeToString(data.getByteArrayExtra(MiSnapWorkflowActivity_UX2.EXTRA_PICTURE), Base64.DEFAULT);
            // The result is "data:image/jpeg;base64," followed by the encoded bytes.
            return String.format("data:image/jpeg;base64,%s", encoded);
        } else {
            return "";
        }
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // The listener gets results for every request the context forwards, so anything
            // without this code is ignored.
            if (MiSnapModule.CHECKSCAN_REQUEST_CODE == requestCode) {
                if (MiSnapModule.RESULT_OK == resultCode) {
                    String base64Image = MiSnapModule.this.getBase64EncodedJPEG(data);
                    if (base64Image.length() == 0) {
                        MiSnapModule.this.reject("Something went wrong with captured image.");
                    } else {
                        MiSnapModule.this.mPromise.resolve(base64Image);
                    }
                } else if (MiSnapModule.RESULT_CANCELED == resultCode) {
                    // Cancellation resolves with null instead of rejecting, so JavaScript sees
                    // null when the user backs out.
                    MiSnapModule.this.mPromise.resolve(null);
                }
            }

        }
    };

    /**
     * Has a private constructor and no members; the only instance is the static `Companion` field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
