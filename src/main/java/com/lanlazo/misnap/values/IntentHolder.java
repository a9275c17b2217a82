/*
 * Holds an Intent in a final field; both constructors store only the intent, the one-argument form
 * passing an empty byte array.
 */
package com.lanlazo.misnap.values;

import android.content.Intent;

public class IntentHolder {
    public final Intent intent;
    public IntentHolder(final Intent intent) { this(intent, new byte[0]); }
    public IntentHolder(final Intent intent, byte[] alreadyHashed) {
        this.intent = intent;
    }
}
