/*
 * A selectable text row for one offer option, showing its description above its monthly rate and
 * changing colours with its selected state.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.garberen.android.util.dpToPx

/**
 * One term of the offer: its length and monthly rate, highlighted when selected.
 */
class LeaseRenewalOfferOptionView(context: Context, val optionId: String, val rate: String, val description: String) :
    AppCompatTextView(context) {

    init {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        text = "$description\n$rate per month"
        setPadding(context.dpToPx(16), context.dpToPx(12), context.dpToPx(16), context.dpToPx(12))
        // Assigning the flag goes through the overridden setSelected, so the unselected colours
        // apply from the start.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The colours are set on every call, even when the selected state does not change.
        setBackgroundColor(if (selected) Color.parseColor("#1565C0") else Color.parseColor("#E3E8EF"))
        setTextColor(if (selected) Color.WHITE else Color.BLACK)
    }
}
