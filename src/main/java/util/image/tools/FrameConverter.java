package util.image.tools;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into a camera preview frame: NV21, a full luminance plane followed by
 * interleaved V and U samples for each 2x2 block (width * height * 3 / 2 bytes).
 */
public class FrameConverter {

    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        // Odd sizes round the chroma grid up: 5x3 needs 15 luma bytes plus 2*3*2 chroma bytes, 27
        // in all.
        byte[] frame = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uv = width * height;
        for (int row = 0; row < height; row++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[row * width + x];
                // Alpha is ignored.
                int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
                // BT.601 studio range
                frame[row * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2x2 block takes the V and U of its top-left pixel, not an average. V comes
                // first, as NV21 orders it.
                if (row % 2 == 0 && x % 2 == 0) {
                    frame[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
    }

    /**
     * Keeps results within 0 to 255. The byte cast then stores values above 127 as negatives with
     * the same bits.
     */
    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
