/*
 * Mutable snapshot of camera parameters: the supported preview and picture sizes, flash and focus
 * modes, and the current choices, formats, JPEG quality, rotation and extra integer keys. One
 * constructor copies everything from a live Camera.Parameters and converts each Camera.Size to an
 * ImageSize. The other builds from supplied lists and takes the first entry of each as the current
 * choice. Callers change values through the setters and pass the object to
 * NativeCamera.setParameters, which writes it back to the hardware.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings {
    private List<ImageSize> previewSizes,pictureSizes;
    private List<String> flashModes, focusModes;
    private String flashMode, focusMode;
    private ImageSize previewSize, pictureSize;
    private int previewFormat, pictureFormat, jpegQuality;
    /**
     * Integer.MIN_VALUE marks rotation as unset, and NativeCamera.setParameters skips setRotation
     * while it holds this marker.
     */
    private int rotation = Integer.MIN_VALUE;
    /**
     * Extra integer parameters keyed by raw parameter name; NativeCamera applies each one with
     * Camera.Parameters.set.
     */
    private JSONObject extras = new JSONObject();

    /**
     * Rotation is not read here, so it stays unset and the hardware rotation is left as it is when
     * these settings are applied.
     */
    public CameraSettings(Camera.Parameters parameters) {
        previewSizes = convertSizes(parameters.getSupportedPreviewSizes());
        pictureSizes = convertSizes(parameters.getSupportedPictureSizes());
        flashModes = parameters.getSupportedFlashModes();
        focusModes = parameters.getSupportedFocusModes();
        flashMode = parameters.getFlashMode();
        focusMode = parameters.getFocusMode();
        previewSize = convertSize(parameters.getPreviewSize());
        pictureSize = convertSize(parameters.getPictureSize());
        previewFormat = parameters.getPreviewFormat();
        pictureFormat = parameters.getPictureFormat();
        jpegQuality = parameters.getJpegQuality();
    }
    /**
     * Lists are kept by reference, not copied. Formats and JPEG quality stay 0. A null or empty
     * list leaves its current value null; for example, focusModes [auto, fixed] selects auto.
     */
    public CameraSettings(List<ImageSize> previewSizes, List<ImageSize> pictureSizes, List<String> flashModes, List<String> focusModes) {
        this.previewSizes = previewSizes;
        this.pictureSizes = pictureSizes;
        this.flashModes = flashModes;
        this.focusModes = focusModes;

        if (flashModes != null && !flashModes.isEmpty()) {
            flashMode = flashModes.get(0);
        }
        if (focusModes != null && !focusModes.isEmpty()) {
            focusMode = focusModes.get(0);
        }

        if (previewSizes != null && !previewSizes.isEmpty()) {
            previewSize = previewSizes.get(0);
        }
        if (pictureSizes != null && !pictureSizes.isEmpty()) {
            pictureSize = pictureSizes.get(0);
        }
    }

    ImageSize convertSize(Camera.Size size) {
        return new ImageSize(size.width, size.height);
    }
    /**
     * sizes must not be null, or the loop throws NullPointerException.
     */
    List<ImageSize> convertSizes(List<Camera.Size> sizes) {
        ArrayList<ImageSize> newSizes = new ArrayList<>();
        for(Camera.Size size : sizes) {
            newSizes.add(new ImageSize(size.width, size.height));
        }
        return newSizes;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * Returns the live object, so keys a caller adds here also take effect when the settings are
     * applied.
     */
    public JSONObject getExtras() {
        return extras;
    }

    public int getPictureFormat() {
        return pictureFormat;
    }

    public ImageSize getPictureSize() {
        return pictureSize;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public ImageSize getPreviewSize() {
        return previewSize;
    }

    public int getRotation() {
        return rotation;
    }

    public List<String> getFlashModes() {
        return flashModes;
    }

    public List<String> getFocusModes() {
        return focusModes;
    }

    public List<ImageSize> getPictureSizes() {
        return pictureSizes;
    }

    public List<ImageSize> getPreviewSizes() {
        return previewSizes;
    }

    /**
     * A JSONException is printed and swallowed, so the caller gets no signal that the put failed.
     */
    public void putExtra(String name, int value) {
        try {
            extras.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public void setPictureFormat(int pictureFormat) {
        this.pictureFormat = pictureFormat;
    }

    /**
     * Builds a new ImageSize, so any instance returned earlier by getPictureSize keeps its old
     * values.
     */
    public void setPictureSize(int w, int h) {
        this.pictureSize = new ImageSize(w, h);
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    public void setPreviewSize(int w, int h) {
        this.previewSize = new ImageSize(w,h);
    }

    /**
     * Passing Integer.MIN_VALUE makes rotation unset again.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

}
