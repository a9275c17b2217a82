package com.garberen.android.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Turns a drawn signature into the PNG data URI that the backend stores.
 */
object SignatureEncoder {
    fun encode(bitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // PNG is lossless and ignores the quality value; 100 only fills the parameter.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        // NO_WRAP keeps the base64 on one line, as a data URI needs.
        return "data:image/png;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
