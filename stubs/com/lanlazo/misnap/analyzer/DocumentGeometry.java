// Stand-in: the document-capture SDK finds the document's corners with a vision engine that no
// package serves. This plain replacement takes the document to be the region whose luminance
// differs from the frame's border, and reports the same three measures on the 0-1000 scales of
// the job settings.
package com.lanlazo.misnap.analyzer;

class DocumentGeometry {
    private static final int EDGE = 40;

    private final int cornerConfidence;
    private final int padding;
    private final int horizontalFill;

    private DocumentGeometry(int cornerConfidence, int padding, int horizontalFill) {
        this.cornerConfidence = cornerConfidence;
        this.padding = padding;
        this.horizontalFill = horizontalFill;
    }

    /** Finds the box of pixels that stand out from the border of an NV21 frame. */
    static DocumentGeometry find(byte[] frame, int width, int height) {
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height)
            return new DocumentGeometry(0, 0, 0);
        long borderSum = 0;
        for (int x = 0; x < width; x++)
            borderSum += y(frame, width, x, 0) + y(frame, width, x, height - 1);
        int background = (int) (borderSum / (2L * width));

        int left = width, right = -1, top = height, bottom = -1;
        long insideSum = 0, insideCount = 0;
        for (int row = 0; row < height; row++) {
            for (int x = 0; x < width; x++) {
                int luminance = y(frame, width, x, row);
                if (Math.abs(luminance - background) > EDGE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                    insideSum += luminance;
                    insideCount++;
                }
            }
        }
        if (insideCount == 0)
            return new DocumentGeometry(0, 0, 0);
        int contrast = (int) Math.abs(insideSum / insideCount - background);
        int margin = Math.min(Math.min(left, width - 1 - right), Math.min(top, height - 1 - bottom));
        return new DocumentGeometry(
                Math.min(1000, contrast * 1000 / 200),
                margin * 1000 / width,
                (right - left + 1) * 1000 / width);
    }

    private static int y(byte[] frame, int width, int x, int row) {
        return frame[row * width + x] & 0xff;
    }

    int getCornerConfidence() {
        return cornerConfidence;
    }

    int getPadding() {
        return padding;
    }

    int getHorizontalFill() {
        return horizontalFill;
    }
}
