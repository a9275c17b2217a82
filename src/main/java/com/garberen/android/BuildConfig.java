package com.garberen.android;

/**
 * Build switches of the app (a build tool would generate this class).
 */
public final class BuildConfig {
    /** Fills the sign-in field with the secret test number, for trying builds; off in this build. */
    public static final boolean AUTO_ENTER_SECRET_LOGIN_PHONE_NUMBER = false;

    private BuildConfig() {
    }
}
