/*
 * Reports missing job settings when the intent is null, has no extras, or its job-settings string
 * extra is absent or empty.
 */
package com.lanlazo.misnap.config;

import android.content.Intent;

public class IntentUtils {
    public static boolean isJobSettingsMissing(Intent intent) {
        return intent == null
                || intent.getExtras() == null
                || intent.getStringExtra("misnap.lanlazo.com.JobSettings") == null
                || intent.getStringExtra("misnap.lanlazo.com.JobSettings").isEmpty();
    }
}
