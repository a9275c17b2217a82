package com.lanlazo.misnap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanlazo.misnap.report.ReportBuilder;

/**
 * Reports the camera session to its host and carries messages to the CameraController, both as
 * local broadcasts on the "CAMERA__MANAGER_BROADCASTER" action: 2xxxx ids are commands the
 * controller handles, 5xxxx ids are status codes (50011 with an error text) for the host.
 */
public class CameraTracker {
    public static final String ACTION = "CAMERA__MANAGER_BROADCASTER";
    public static final String EXTRA_MESSAGE_ID = "CAM_BROADCAST_MESSAGE_ID";
    public static final String EXTRA_ERROR = "CAM_BROADCAST_MESSAGE_ERROR";

    /** The id of the hardware camera in use, -1 before one is opened. */
    static int cameraId = -1;

    public static void postEvent(Context context, int messageId) {
        send(context, new Intent(ACTION).putExtra(EXTRA_MESSAGE_ID, messageId));
    }

    /**
     * Same broadcast as postEvent, with the status code used as the message id.
     */
    public static void track(Context context, int statusCode) {
        postEvent(context, statusCode);
    }

    /**
     * The host reads the error text under EXTRA_ERROR when the id is 50011.
     */
    public static void trackError(Context context, int statusCode, String error) {
        send(context, new Intent(ACTION).putExtra(EXTRA_MESSAGE_ID, statusCode).putExtra(EXTRA_ERROR, error));
    }

    /**
     * The context is unused. A failure of the report builder is printed, never thrown.
     */
    public static void trackImageSize(Context context, int width, int height) {
        try {
            ReportBuilder.getInstance().setImageWidth(String.valueOf(width)).setImageHeight(String.valueOf(height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Surface.ROTATION_* of the default display. */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /** Configuration.ORIENTATION_* of the screen. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Returns the screen's configuration orientation, the same value as getScreenOrientation, not
     * a sensor reading.
     */
    public static int getDeviceOrientation(Activity activity) {
        return getScreenOrientation(activity);
    }

    public static void setCameraId(int id) {
        cameraId = id;
    }

    private static void send(Context context, Intent intent) {
        // With a null context the message is dropped without notice.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
