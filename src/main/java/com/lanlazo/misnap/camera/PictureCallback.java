/*
 * Receives the picture bytes produced when a camera takes a picture.
 */
package com.lanlazo.misnap.camera;

public interface PictureCallback {
    void onPicture(byte[] frameData);
}
