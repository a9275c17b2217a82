package com.garberen.android.ui.login

import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/** Layout helpers of the sign-in screen. */
object AuthenticateViewUtils {
    /** Constrains a side of one view to a side of another (ConstraintSet sides: 3 top, 4 bottom). */
    fun connect(layout: ConstraintLayout, startId: Int, startSide: Int, endId: Int, endSide: Int) =
        ConstraintSet().apply {
            // Cloning first keeps the layout's other constraints, because applyTo writes the whole
            // set back.
            clone(layout)
            connect(startId, startSide, endId, endSide)
            applyTo(layout)
        }

    /**
     * Removes one side's constraint and keeps the rest. For example, side 4 frees the view's
     * bottom.
     */
    fun clear(layout: ConstraintLayout, viewId: Int, side: Int) = ConstraintSet().apply {
        clone(layout)
        clear(viewId, side)
        applyTo(layout)
    }

    /** Redraws an input after its colours changed. */
    fun refreshInput(input: EditText) {
        input.refreshDrawableState()
        input.invalidate()
    }
}
