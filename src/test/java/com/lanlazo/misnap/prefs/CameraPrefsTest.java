/*
 * Checks that CameraPrefs keeps separate values for each camera id, and that new instances read
 * back what earlier ones stored.
 */
package com.lanlazo.misnap.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPrefsTest {

    @Test
    public void frontAndBackCameraValuesAreKeptApart() {
        Context context = RuntimeEnvironment.getApplication();
        // Ids 0 and 1 share one context but must not share values.
        CameraPrefs back = new CameraPrefs(context, 0);
        CameraPrefs front = new CameraPrefs(context, 1);

        back.setTorchSupported(true);
        back.setHighResSupported(true);
        back.setPreviewWidth(1280);
        front.setPreviewWidth(640);

        assertTrue(back.isTorchSupported());
        assertFalse(front.isTorchSupported());
        assertFalse(front.isHighResSupported());
        // Widths set as numbers read back as strings. An unset height reads as an empty string,
        // and unset flags read false.
        assertEquals("1280", new CameraPrefs(context, 0).getPreviewWidth());
        assertEquals("640", new CameraPrefs(context, 1).getPreviewWidth());
        assertEquals("", front.getPreviewHeight());
    }
}
