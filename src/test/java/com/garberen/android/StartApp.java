/*
 * Finds the launcher class by reflection from the package's launch intent, so the test follows the
 * manifest rather than a fixed activity; native graphics mode lets the decor view draw real pixels
 * into the bitmap.
 */
package com.garberen.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.StubBackend;

/**
 * The start (README): the app, hosted by Robolectric, against the backend stand-in. It launches
 * the launcher activity, prints the texts on screen and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Depth-first walk that stops at any view not VISIBLE, skipping its whole subtree, and appends
     * each non-empty TextView text on its own line; buttons are TextViews, so their labels count
     * too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void start() throws Exception {
        // The session is installed before the activity is built, so the launcher starts with it in
        // place.
        StubSession.install();
        StubBackend backend = StubSession.startBackend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through its start-up lifecycle to resumed, and visible()
        // makes its window visible so the views are laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Screen of " + launcher.getSimpleName() + " (endpoint " + backend.endpoint() + "):\n" + texts);
        // Each side is at least 1 because createBitmap rejects a zero width or height, which a
        // view without layout would report.
        Bitmap shot = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream png = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The backend stops before the assertion, so a failing check does not leave it running.
        backend.stop();
        assertTrue(texts.toString().contains("Welcome home"));
    }
}
