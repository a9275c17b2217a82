/*
 * Receives the byte data of each preview frame from a camera source.
 */
package com.lanlazo.misnap.camera;

public interface FrameListener {
    void onFrame(byte[] frameData);
}
