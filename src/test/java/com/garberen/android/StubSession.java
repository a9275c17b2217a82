package com.garberen.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** Runs the app against the backend stand-in, as the start does. */
public final class StubSession {

    /**
     * What installing the app gives it and Robolectric's app lacks: its native library folder
     * (SoLoader reads it) and its manifest's network permission.
     */
    public static void install() throws IOException {
        // SoLoader reads nativeLibraryDir and needs a folder that exists; each call makes a new,
        // empty temporary one.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        // Granted on the shadow application, so the app's permission checks see INTERNET as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Every request the app builds after this goes to this backend, so start it before anything
     * sends requests.
     */
    public static StubBackend startBackend() throws Exception {
        StubBackend backend = StubBackend.start(StubBackend.DATA_FILE);
        Application.getInstance().setEndpoint(backend.endpoint());
        return backend;
    }

    /** What the backend answers to a call of the resident with this token. */
    public static JSONObject call(StubBackend backend, String token, String method, String path, JSONObject body) throws Exception {
        return new JSONObject(fetch(backend, token, method, path, body));
    }

    /** The stand-in's answer to a call, as text. */
    public static String fetch(StubBackend backend, String token, String method, String path, JSONObject body) throws Exception {
        // The path is appended as is, so it takes no leading slash: the endpoint already ends with
        // one.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.endpoint() + path).openConnection();
        connection.setRequestMethod(method);
        // The backend tells residents apart by this header; the app's WebView sends the same one.
        connection.setRequestProperty("X-Mobile-Doorman-Token", token);
        // A null body sends no request body at all; any other body goes out as UTF-8 JSON text.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For statuses of 400 and up getInputStream throws, so the error stream is read instead
        // and refusals come back as text too.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads a byte at a time until end of stream; the stream is not closed here.
        for (int b; (b = in.read()) != -1; )
            bytes.write(b);
        return bytes.toString("UTF-8");
    }

    /** Signs the resident with this token in: the session the backend gives becomes the app's. */
    public static void signIn(StubBackend backend, String token) throws Exception {
        // The users/current answer gains a "token" key, so the session holds the token the app
        // will send.
        Application.getInstance().updateSession(call(backend, token, "GET", "users/current", null).put("token", token));
    }

    /**
     * Like waitFor, but the main thread's clock moves on as well, so transitions, animations and
     * debounce intervals run their course.
     */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each moving the main clock 100 ms (30 s of clock in all) and
        // sleeping 10 ms so network threads can answer. If the condition never holds it returns
        // quietly and the caller's assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One more second of clock after the condition holds, so work the last step posted with a
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Measures and lays out a list at phone size, so its rows exist to read and tap. */
    public static void layOut(View list, int height) {
        // Rows exist as children only after measure and layout: 1080 wide and exactly the height
        // asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Lets the main thread run until the condition holds (answers arrive from the network). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // About 5 s of real time (500 rounds of 10 ms). idle() runs only what is due now and never
        // moves the clock, so delayed tasks stay queued.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs the callbacks posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
