package com.lanlazo.misnap.values;

/**
 * Size of the camera preview on screen, posted sticky once the preview size is chosen.
 */
public class PreviewSizeEvent {
    private final int width;
    private final int height;

    /**
     * Width and height are kept as given, with no check for zero or negative values.
     */
    public PreviewSizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
