/*
 * Static shutter-sound settings: the system click sound Uri, a default level and a request code.
 */
package com.lanlazo.misnap.config;

import android.net.Uri;

public class ShutterSounds {
    public static final Uri clickSound = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
    public static int defaultLevel = 1;
    public static int requestCode = 2001;
}
