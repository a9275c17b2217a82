package com.garberen.android.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.garberen.pollackshorescontainer.R

/** One action of the I-want-to screen: its label, and the action (app:iWantToAction) it stands for. */
class IWantToActionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    enum class Action {
        BULLETIN, MAINTENANCE_REQUEST, RESERVATION, PAYMENTS_PORTAL, PAYMENT, VISITOR, AUTHORIZED_ENTRANT, REGISTER_PET,
        CONTACT_MANAGEMENT, NATIVE_PAYMENTS
    }

    val action: Action = context.obtainStyledAttributes(attrs, R.styleable.IWantToActionView).run {
        // The attribute's int indexes Action in declaration order, so the enum's order must match
        // the attribute's values. Without the attribute, the action is BULLETIN.
        Action.values()[getInt(R.styleable.IWantToActionView_iWantToAction, 0)].also { recycle() }
    }
}
