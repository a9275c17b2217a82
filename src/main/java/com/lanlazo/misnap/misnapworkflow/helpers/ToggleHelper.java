/*
 * Keeps one boolean in the private preferences file "MiSnapTutorialToggles" under the key
 * documentType.toString(), so two types with the same string share one flag; a key never written
 * reads as true.
 */
package com.lanlazo.misnap.misnapworkflow.helpers;

import android.content.Context;

import com.lanlazo.misnap.config.DocumentType;

/**
 * Whether the first-time tutorial is shown, per document type; shown until turned off.
 */
public class ToggleHelper {
    private static final String PREFS = "MiSnapTutorialToggles";

    public static void setEnabled(Context context, boolean enabled, DocumentType documentType) {
        // apply() saves in the background but updates the in-memory values at once, so an
        // isEnabled call right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(documentType.toString(), enabled).apply();
    }

    public static boolean isEnabled(Context context, DocumentType documentType) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(documentType.toString(), true);
    }
}
