package com.lanlazo.misnap.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class which stores/retrieves information from shared preferences
 */
class PrefsStorage {

    // section name, used to separate different cameras
    String mSectionName;

    /**
     * Camera id 1 maps to the front-camera section; every other id, including negative ones,
     * shares the back-camera section.
     */
    public PrefsStorage(int camId) {
        // camera id 1 is the front camera, anything else the back camera
        mSectionName = camId == 1 ? "MiSnapSettingsFrontCamera" : "MiSnapSettingsBackCamera";
    }


    /**
     * Read application boolean preference
     *
     * @param context  context to obtain shared preferences from
     * @param embedKey preference key
     * @return preference value
     */
    public boolean readBoolean(Context context, String embedKey) {
        // return false if context is null
        if (context == null) {
            // A null context reads as unset rather than throwing, matching the false default for a
            // missing key.
            return false;
        }

        boolean isSet = false;

        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(mSectionName, 0);

        if (settings != null) {
            // read the boolean value
            isSet = settings.getBoolean(embedKey, false);
        }

        return isSet;
    }

    /**
     * write application boolean preference
     *
     * @param context context to obtain shared preferences from
     * @param key     preference key
     * @param value   preference value
     * @return whether operation was successful
     */
    public boolean writeBoolean(Context context, String key, boolean value) {
        boolean successful = false;

        if ((context != null) && (key != null)) {
            // Restore preferences
            SharedPreferences settings = context.getSharedPreferences(mSectionName, 0);

            if (settings != null) {
                // initialize editor
                SharedPreferences.Editor editor = settings.edit();

                if (editor != null) {

                    // write boolean value
                    editor.putBoolean(key, value);

                    // commit changes
                    successful = editor.commit();
                }
            }
        }

        return successful;
    }

    /**
     * Read application string preference
     *
     * @param context context to obtain shared preferences from
     * @param embedKey  preference key
     * @return value preference value
     */
    public String readString(Context context, String embedKey) {
        // return empty string if context is null
        if (context == null) {
            // Null context and missing key both give "", so callers cannot tell them apart.
            return "";
        }

        String value = "";

        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(mSectionName, 0);

        if (settings != null) {
            // read the string value
            value = settings.getString(embedKey, "");
        }

        return value;
    }

    /**
     * write application string preference
     *
     * @param context context to obtain shared preferences from
     * @param key     preference key
     * @param value   preference value
     * @return whether operation was successful
     */
    public boolean writeString(Context context, String key, String value) {
        boolean successful = false;

        if ((context != null) && (key != null)) {
            // Restore preferences
            SharedPreferences settings = context.getSharedPreferences(mSectionName, 0);

            if (settings != null) {
                // initialize editor
                SharedPreferences.Editor editor = settings.edit();

                if (editor != null) {
                    // write string value
                    editor.putString(key, value);

                    // commit changes
                    successful = editor.commit();
                }
            }
        }

        return successful;
    }

}
