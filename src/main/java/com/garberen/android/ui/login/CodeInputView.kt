/*
 * An activation code field whose text, hint and background tint all take one colour.
 */
package com.garberen.android.ui.login

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The activation code's input, in the branding's contrast colour. */
class CodeInputView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    fun setColor(color: Int) {
        setTextColor(color)
        setHintTextColor(color)
        // The support tint list applies to the background on older Android versions too.
        supportBackgroundTintList = ColorStateList.valueOf(color)
    }
}
