/*
 * Parses a JSON string into five frame-loader settings and can write them back as JSON under the
 * same keys. CaptureSettings builds it from the MiSnapFrameLoaderParameters string and returns
 * null when parsing throws.
 */
package com.lanlazo.misnap.config;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameLoaderParameters {
    private int generatorKey;
    private int fileType;
    private int fileLocation;
    private int orientation;
    private String path;

    /**
     * All five keys must be present and of the right type, or JSONException propagates and no
     * object is built.
     */
    public FrameLoaderParameters(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        generatorKey = json.getInt("GENERATOR_KEY");
        fileType = json.getInt("FILETYPE_KEY");
        fileLocation = json.getInt("FILELOCATION_KEY");
        orientation = json.getInt("ORIENTATION");
        path = json.getString("PATH_KEY");
    }

    public int getFileLocation() {
        return fileLocation;
    }

    public int getFileType() {
        return fileType;
    }

    public int getGeneratorKey() {
        return generatorKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    /**
     * Writes the same five keys the constructor reads, so parsing the result rebuilds the same
     * values.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put("GENERATOR_KEY", generatorKey);
            json.put("FILETYPE_KEY", fileType);
            json.put("FILELOCATION_KEY", fileLocation);
            json.put("ORIENTATION", orientation);
            json.put("PATH_KEY", path);
        } catch (JSONException e) {
            // Shouldn't ever reach this code because the jsonString passed to the constructor
            // was already validated.
            e.printStackTrace();
        }

        return json.toString();
    }
}
