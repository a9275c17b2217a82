/*
 * Width and height pair used for preview and picture sizes and compared by value.
 */
package com.lanlazo.misnap.camera;

public class ImageSize {
    int width;
    int height;
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
    public int getWidth() {return width;}

    /**
     * Two instances are equal when both width and height match, so a 1280x720 equals any other
     * 1280x720. Null or any other type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageSize)) return false;
        if (this == o) return true;

        ImageSize i = (ImageSize)o;
        return i.getWidth() == getWidth() && i.getHeight() == getHeight();

    }
}
