package com.lanlazo.misnap.camera;

import android.content.Context;
import android.hardware.Camera;

import com.lanlazo.misnap.config.CaptureSettings;
import com.lanlazo.misnap.utils.CameraTracker;

import java.util.List;

/**
 * Orientation and size choices for a camera session.
 */
class CameraSetupHelper {

    /**
     * Turns the preview to the display and sets the rotation of the pictures taken.
     */
    void configure(Context context, CameraDevice camera, int camId) {
        // With no context, nothing changes and the camera keeps its orientation.
        if (context == null)
            return;
        Camera.CameraInfo info = cameraInfo(camId);
        // The display rotation is a count of quarter turns, so 1 gives 90 degrees.
        int degrees = CameraTracker.getDisplayRotation(context) * 90;
        // The front preview is mirrored, so its result is flipped. Front, sensor 270, display 90:
        // (360 - 0) % 360 = 0. Back, sensor 90, display 0: 90.
        int displayOrientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);
        CameraSettings parameters = camera.getParameters();
        // Without parameters only the preview orientation is set, not the picture rotation.
        if (parameters != null) {
            parameters.setRotation(computeRotation(context, camId));
            camera.setParameters(parameters);
        }
    }

    /**
     * Rotation of the picture, in degrees, for the current display rotation.
     */
    int computeRotation(Context context, int camId) {
        Camera.CameraInfo info = cameraInfo(camId);
        int degrees = CameraTracker.getDisplayRotation(context) * 90;
        // Front and back turn opposite ways. Back, sensor 90 at display 90: 180. Front, sensor 270
        // at display 90: (270 - 90 + 360) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (info.orientation - degrees + 360) % 360;
        return (info.orientation + degrees) % 360;
    }

    /**
     * The largest picture size within maxImageSize whose aspect ratio is within aspectTolerance of
     * the preview's; null if none fits.
     */
    ImageSize pickPictureSize(List<ImageSize> pictureSizes, ImageSize previewSize, int maxImageSize, float aspectTolerance) {
        ImageSize best = null;
        if (pictureSizes == null)
            return null;
        for (ImageSize size : pictureSizes) {
            // The longer side is compared, so the limit holds in either orientation.
            if (Math.max(size.getWidth(), size.getHeight()) > maxImageSize)
                continue;
            // With no preview size, only the size limit applies.
            if (previewSize != null && !sameAspect(size, previewSize, aspectTolerance))
                continue;
            // When two sizes have the same area, the first one seen is kept.
            if (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())
                best = size;
        }
        return best;
    }

    /**
     * The config's preferred size, then its fallback size, when the camera supports them;
     * otherwise the largest supported preview size closest to the shape of the view.
     */
    ImageSize pickPreviewSize(int width, int height, CaptureSettings settings, CameraDevice camera,
                              List<ImageSize> previewSizes, boolean hasPreferredSize, boolean hasFallbackSize,
                              CameraConfig config) {
        // The flags are taken as given; neither size is checked against the view or maxImageSize.
        if (hasPreferredSize)
            return config.getPictureSize();
        if (hasFallbackSize)
            return config.getPreviewSize();
        // A zero or negative view size gives null.
        if (previewSizes == null || width <= 0 || height <= 0)
            return null;
        // Long side over short side, so orientation does not matter: 1080x1920 gives 1.78.
        double viewRatio = (double) Math.max(width, height) / Math.min(width, height);
        ImageSize best = null;
        double bestDiff = Double.MAX_VALUE;
        for (ImageSize size : previewSizes) {
            if (Math.max(size.getWidth(), size.getHeight()) > settings.getMaxImageSize())
                continue;
            double diff = Math.abs(ratio(size) - viewRatio);
            // Ratios within 0.001 count as equal, and then the larger area wins; for a 16:9 view,
            // 1920x1080 beats 1280x720.
            if (best == null || diff < bestDiff - 0.001
                    || (diff <= bestDiff + 0.001 && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean sameAspect(ImageSize a, ImageSize b, float tolerance) {
        // The 0.001 slack keeps rounding from rejecting a size that sits exactly at the tolerance.
        return Math.abs(ratio(a) - ratio(b)) <= tolerance + 0.001;
    }

    private static double ratio(ImageSize size) {
        // A zero side divides to infinity, and 0x0 gives NaN.
        return (double) Math.max(size.getWidth(), size.getHeight()) / Math.min(size.getWidth(), size.getHeight());
    }

    /** The hardware camera's facing and sensor orientation; a file camera has none: back, 0 degrees. */
    private static Camera.CameraInfo cameraInfo(int camId) {
        // A fresh CameraInfo reads as back-facing with orientation 0; ids outside the hardware
        // range keep those values.
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            if (camId >= 0 && camId < Camera.getNumberOfCameras())
                Camera.getCameraInfo(camId, info);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }
}
