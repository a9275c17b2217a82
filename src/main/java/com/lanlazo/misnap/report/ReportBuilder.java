package com.lanlazo.misnap.report;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Master class with which to perform data collection in Mibi.
 * Fluent-style, method calls return this.
 * Singleton implementation.
 * Usage is somewhat arbitrary, but if all Mibi data for one report is added
 * to one instance of Mibi, users can call getInstance().build() to get the
 * current snapshot of that data as a JSON String.
 */
public class ReportBuilder {

    /**
     * Top-level report object; section objects are only attached into it by build().
     */
    private JSONObject root;
    private Timeline timeline;
    /**
     * Lazily created singleton; getInstance has no synchronization, so first use from two threads
     * may build two instances.
     */
    private static ReportBuilder instance;
    /**
     * build() throws if any of these keys is absent from root. Only Device and Platform are set
     * automatically; "UXP" comes from attachSections when timeline is non-null.
     */
    private Set<String> requiredFields =
            new HashSet<>(
                    Arrays.asList(
                            "MiSnapVersion",
                            "Platform",
                            "Device",
                            "Document",
                            "Autocapture",
                            "UXP"
                    )
            );

    private JSONObject parameters;
    private JSONObject changedParameters;
    private JSONObject workflowParameters;
    private JSONObject optionalData;

    /**
     * Package-private so callers go through getInstance; device info is filled in at construction,
     * so reset() does not clear it.
     */
    ReportBuilder() {
        root = new JSONObject();
        initSections();
        timeline = new Timeline();
        populateDeviceInfo();
    }

    /**
     * A JSONException here is only printed, leaving the report without the device keys.
     */
    private void populateDeviceInfo() {
        try {
            root.put("MibiVersion", "1.7");
            this.setDevice(Build.DEVICE)
                    .setManufacturer(Build.MANUFACTURER)
                    .setModel(Build.MODEL)
                    .setOs(Build.VERSION.RELEASE)
                    .setPlatform("Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares only top-level keys of json; nested sections are not checked. A key present with an
     * empty value counts as present.
     */
    private void validateRequiredFields(JSONObject json) throws ReportException {
        JSONObject head = json;
        Set<String> actualKeys = new HashSet<>();
        Set<String> missingKeys = new HashSet<>(requiredFields);
        Iterator<String> it = head.keys();
        while (it.hasNext()) {
            actualKeys.add(it.next());
        }
        missingKeys.removeAll(actualKeys);
        if (missingKeys.size() > 0) {
            StringBuilder b = new StringBuilder();
            b.append("Error, Mibi missing required fields: ");
            for (String missingKey : missingKeys) {
                b.append(missingKey + ", ");
            }
            String microString = b.toString();
            // Drops the trailing ", " after the last key, e.g. "...: UXP, Document, " becomes
            // "...: UXP, Document". Key order follows HashSet iteration and is not fixed.
            microString = microString.substring(0, microString.length() - 2);
            throw new ReportException(microString);
        }

    }

    /**
     * Every value is read with getString, so non-string values are stored as their string form; a
     * key already in target is overwritten.
     */
    private void copyFields(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> it = source.keys();
        while (it.hasNext()) {
            String key = it.next();
            target.put(key, source.getString(key));
        }
    }

    /**
     * Re-puts the same section objects on every build(), so later edits to a section show up in
     * the next build; UXP is rebuilt from the timeline each time.
     */
    private void attachSections() {
        try {
            root.put("Parameters", parameters);
            root.put("Changed Parameters", changedParameters);
            root.put("Workflow Parameters", workflowParameters);
            root.put("OptionalData", optionalData);
            if (timeline != null) {
                root.put("UXP", timeline.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the section objects rather than clearing them, so JSON already returned by build()
     * is unaffected.
     */
    private void initSections() {
        parameters = new JSONObject();
        changedParameters = new JSONObject();
        workflowParameters = new JSONObject();
        optionalData = new JSONObject();
    }

    /**
     * Singleton accessor method.
     *
     * @return - The active Mibi
     */
    public static ReportBuilder getInstance() {
        if (null == instance) {
            instance = new ReportBuilder();
        }
        return instance;
    }

    /**
     * Sets Manufacturer of the device, as obtained from android.os.Build.MANUFACTURER
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setManufacturer(String param) throws JSONException {
        root.put("Manufacturer", param);
        return this;
    }

    /**
     * Set the MiSnap Result Code.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setMiSnapResultCode(String param) throws JSONException {
        root.put("MiSnapResultCode", param);
        return this;
    }

    /**
     * Set the version of the MiSnap SDK.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setMiSnapVersion(String param) throws JSONException {
        root.put("MiSnapVersion", param);
        return this;
    }

    /**
     * Sets the model of the device, as gathered from android.os.Build.MODEL
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setModel(String param) throws JSONException {
        root.put("Model", param);
        return this;
    }

    /**
     * Set the OS of the device.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setOs(String param) throws JSONException {
        root.put("OS", param);
        return this;
    }

    /**
     * Set the orientation.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setOrientation(String param) throws JSONException {
        root.put("Orientation", param);
        return this;
    }

    /**
     * Set the platform.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setPlatform(String param) throws JSONException {
        root.put("Platform", param);
        return this;
    }

    /**
     * Set the SDK version.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setSdkVersion(String param) throws JSONException {
        root.put("SDKVersion", param);
        return this;
    }

    /**
     * Set the Server Version.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setServerVersion(String param) throws JSONException {
        root.put("ServerVersion", param);
        return this;
    }

    /**
     * Set the torch.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setTorch(String param) throws JSONException {
        root.put("Torch", param);
        return this;
    }

    /**
     * Set the warnings.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setWarnings(JSONArray param) throws JSONException {
        // Stored as the array's JSON text, not as a nested array.
        root.put("Warnings", param.toString());
        return this;
    }

    /**
     * Add any params that were changed, in addition to what was originally sent
     *
     * @param params
     * @return
     * @throws JSONException
     */
    public ReportBuilder addChangedParameters(JSONObject params) throws JSONException {
        // Fields are merged into what is already there; nothing is removed.
        copyFields(changedParameters, params);
        return this;
    }

    /**
     * Add additional parameters.
     *
     * @param params
     * @return
     * @throws JSONException
     */
    public ReportBuilder addParameters(JSONObject params) throws JSONException {
        copyFields(parameters, params);
        return this;
    }

    /**
     * Record a timestamp in the session timeline.
     *
     * @param eventName - brief description of event to produce the mark.
     */
    public ReportBuilder markEvent(String eventName) {
        timeline.markEvent(eventName);
        return this;
    }

    /**
     * Record a timestamp in the session timeline.
     *
     * @param eventName - brief description of event to produce the mark.
     * @param value     - integer value associated with the event.
     */
    public ReportBuilder markIntEvent(String eventName, int value) {
        timeline.addIntEvent(eventName, value);
        return this;
    }

    /**
     * Record a timestamp in the session timeline.
     *
     * @param eventName - brief description of event to produce the mark.
     * @param value     - text value associated with the event.
     */
    public ReportBuilder markTextEvent(String eventName, String value) {
        timeline.addTextEvent(eventName, value);
        return this;
    }

    /**
     * Add a parameter to the Workflow Parameters section.
     *
     * @param key
     * @param value
     * @return
     * @throws JSONException
     */
    public ReportBuilder addWorkflowParameter(String key, String value) throws JSONException {
        workflowParameters.put(key, value);
        return this;
    }

    /**
     * Conversion to JSON object.
     * Validates only the 'required' fields (see {@link #requiredFields}).
     *
     * @return JSON of information gathered by this Mibi
     * @throws ReportException
     */
    public String build() throws ReportException {
        // Sections must be attached before validation, or the required "UXP" key would be missing.
        attachSections();
        validateRequiredFields(root);
        // Root keeps every value set earlier, including those from before a reset().
        return root.toString();
    }

    /**
     * Remove a parameter from the Parameters section.
     *
     * @param key - name of parameter to remove.
     * @return
     */
    public ReportBuilder removeParameter(String key) {
        parameters.remove(key);
        return this;
    }

    /**
     * Clear the parameter sections and the timeline, prepare for a fresh set of Mibi data.
     */
    public void reset() {
        // Only sections and timeline are cleared; top-level values such as MiSnapVersion or
        // Document survive and carry into the next report.
        initSections();
        timeline.reset();
    }

    /**
     * Set the 1080p flag.
     *
     * @param reported
     * @return
     * @throws JSONException
     */
    public ReportBuilder setSupports1080p(boolean reported) throws JSONException {
        // Booleans are stored as "true"/"false" strings, consistent with the other flag setters.
        root.put("1080p", String.valueOf(reported));
        return this;
    }

    /**
     * Set the 720p flag.
     *
     * @param reported
     * @return
     * @throws JSONException
     */
    public ReportBuilder setSupports720p(boolean reported) throws JSONException {
        root.put("720p", String.valueOf(reported));
        return this;
    }

    /**
     * App version.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setAppVersion(String param) throws JSONException {
        root.put("AppVersion", param);
        return this;
    }

    /**
     * Autocapture param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setAutocapture(String param) throws JSONException {
        root.put("Autocapture", param);
        return this;
    }

    /**
     * Autofocus param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setAutoFocus(boolean param) throws JSONException {
        root.put("AutoFocus", String.valueOf(param));
        return this;
    }

    /**
     * Continuous picture focus param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setContPictureFocus(boolean param) throws JSONException {
        root.put("ContPictureFocus", String.valueOf(param));
        return this;
    }

    /**
     * Continuous video focus param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setContVideoFocus(boolean param) throws JSONException {
        root.put("ContVideoFocus", String.valueOf(param));
        return this;
    }

    /**
     * Device param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setDevice(String param) throws JSONException {
        root.put("Device", param);
        return this;
    }

    /**
     * Document param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setDocument(String param) throws JSONException {
        root.put("Document", param);
        return this;
    }

    /**
     * Image Height param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setImageHeight(String param) throws JSONException {
        root.put("ImageHeight", param);
        return this;
    }

    /**
     * Image Width param.
     *
     * @param param
     * @return
     * @throws JSONException
     */
    public ReportBuilder setImageWidth(String param) throws JSONException {
        root.put("ImageWidth", param);
        return this;
    }

}
