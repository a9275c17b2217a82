/*
 * Encodes a Bitmap as lossless PNG bytes in memory and wraps them in an OkHttp request body typed
 * as generic binary data.
 */
package com.garberen.android.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

fun toRequestBody(bitmap: Bitmap): RequestBody {
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument of 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val type = "application/octet-stream".toMediaTypeOrNull();
    val body = RequestBody.create(type, stream.toByteArray());
    stream.close();

    return body;
}
