/*
 * Reads a whole asset into memory, and readBitmap decodes it further through BitmapCodec.
 */
package util.image.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the APK's assets; null when the asset cannot be read.
 */
public class AssetReader {

    public static byte[] readBytes(Context context, String assetName) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read() returns -1; a 20,000-byte asset takes
            // at least three reads, such as 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap readBitmap(Context context, String assetName) {
        byte[] bytes = readBytes(context, assetName);
        // A failed read stays null; otherwise the decoder's result is returned, which can also be
        // null for bytes it cannot decode.
        return bytes == null ? null : BitmapCodec.decode(bytes);
    }
}
