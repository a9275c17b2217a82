package com.garberen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.data.SessionData;
import com.garberen.android.model.Building;
import com.garberen.android.model.User;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.util.Branding;
import com.garberen.android.util.GsonProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app: its settings (the backend endpoint and the app name it sends) and the signed-in
 * session, kept across starts.
 */
public class Application extends android.app.Application {
    private static final String DEFAULT_ENDPOINT = "https://manage.building-app.example/api/";
    private static final String DEFAULT_APP_NAME_HEADER = "pollackshores";

    /**
     * This is set in onCreate and is null before then.
     */
    private static Application instance;
    /**
     * This is never null: an empty Building stands for a session with no building.
     */
    private Building currentBuilding = new Building();

    /** The format of the backend's dates, such as a resident's start date. */
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private SharedPreferences settings;
    private User currentUser;

    public static SimpleDateFormat getServerDateFormat() {
        return serverDateFormat;
    }

    /** Back to the home screen, which shows the message in its snackbar. */
    public static void openHomeScreen(Activity activity, @StringRes int messageRes) {
        activity.startActivity(HomeScreenActivity.newIntent(activity, messageRes));
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The settings must be opened before restoreSession, which reads them.
        settings = getSharedPreferences("application", Context.MODE_PRIVATE);
        restoreSession();
    }

    public String getEndpoint() {
        return settings.getString("endpoint", DEFAULT_ENDPOINT);
    }

    public void setEndpoint(String endpoint) {
        settings.edit().putString("endpoint", endpoint).apply();
    }

    public String getAppNameHeader() {
        return settings.getString("app_name_header", DEFAULT_APP_NAME_HEADER);
    }

    public void setAppNameHeader(String appNameHeader) {
        settings.edit().putString("app_name_header", appNameHeader).apply();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Keeps a session answer of the backend: its "user" becomes the current user and its "token",
     * when it has one, the token sent with every request.
     */
    public void updateSession(JSONObject session) {
        // An answer without "token" leaves the stored token as it was.
        String token = session.optString("token", null);
        if (token != null)
            AppPreferences.INSTANCE.setAuthToken(token);
        // The whole answer is kept as text. Parsing it back keeps the in-memory user and building
        // matching what is stored.
        settings.edit().putString("session", session.toString()).apply();
        restoreSession();
    }

    /** Keeps a user that the backend answers with as the current user, in the kept session. */
    public void updateCurrentUser(JSONObject user) throws JSONException {
        // Only "user" is replaced; the token, building and other keys stay. With nothing kept, it
        // starts from "{}".
        updateSession(new JSONObject(settings.getString("session", "{}")).put("user", user));
    }

    private void restoreSession() {
        try {
            // A missing session reads as "{}", which gives no user and an empty building.
            JSONObject session = new JSONObject(settings.getString("session", "{}"));
            JSONObject user = session.optJSONObject("user");
            currentUser = user == null ? null : new User(user);
            JSONObject building = session.optJSONObject("building");
            currentBuilding = building == null ? new Building()
                    : GsonProvider.INSTANCE.getGson().fromJson(building.toString(), Building.class);
        } catch (JSONException e) {
            // An unreadable kept session falls back to the signed-out state instead of failing the
            // start.
            currentUser = null;
            currentBuilding = new Building();
        }
    }

    /** Ends the session: the tokens, the session and the branding go, and the launcher (sign-in) opens. */
    public void logout() {
        AppPreferences.INSTANCE.setAuthToken(null);
        AppPreferences.INSTANCE.setOktaToken(null);
        AppPreferences.INSTANCE.setOktaRefreshToken(null);
        AppPreferences.INSTANCE.setResidentUuid(null);
        settings.edit().remove("session").remove("move_in_report_session").apply();
        // This runs after the removal, so the current user becomes null and the building empty.
        restoreSession();
        new Branding(this).clearBranding();
        clearCache();
        // NEW_TASK is needed to start from the Application context. CLEAR_TASK drops the back
        // stack, so Back cannot return to signed-in screens.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Empties the cache directory and the kept API answers. */
    public void clearCache() {
        // Kept API answers go too, so the next resident never gets the last one's.
        ApiRequest.clearCache();
        File[] files = getCacheDir().listFiles();
        // listFiles gives null when the directory cannot be listed, and the loop then does
        // nothing.
        for (int i = 0; files != null && i < files.length; i++)
            deleteRecursively(files[i]);
    }

    /**
     * Children go first because a directory is deleted only when empty. For a plain file,
     * listFiles is null and it is deleted directly.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            deleteRecursively(children[i]);
        file.delete();
    }

    /** The oldest version code of the app that the backend still serves, as the last session gave it. */
    public long getMinimumVersionCode() {
        try {
            // This gives 0 when the key is absent or the session is unreadable.
            return new JSONObject(settings.getString("session", "{}")).optLong("minimum_android_version_code");
        } catch (JSONException e) {
            return 0;
        }
    }

    /** The building of the current residency, as the last session gave it. */
    public Building getCurrentBuilding() {
        return currentBuilding;
    }

    /** Keeps the move-in report session that the report screens show. */
    public void saveSession(SessionData sessionData) {
        settings.edit().putString("move_in_report_session", GsonProvider.INSTANCE.getGson().toJson(sessionData)).apply();
    }

    /** The move-in report session saved last; null if none. */
    public SessionData getSavedSession() {
        // With nothing saved the string is null, and Gson returns null for it.
        return GsonProvider.INSTANCE.getGson().fromJson(settings.getString("move_in_report_session", null), SessionData.class);
    }
}
