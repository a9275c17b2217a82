/*
 * Records finger strokes into one path and draws it black on white. The first touch down marks the
 * pad as drawn, and clear empties both the path and that mark. toBitmap draws the whole view,
 * background included, at its current size.
 */
package com.garberen.android.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A plain pad that the resident signs on with a finger.
 */
class SignatureView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Each down starts a new stroke that is not joined to the last; other actions only
            // redraw, and every event is consumed.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y).also { isEmpty = false }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
    }

    /** Whether nothing is drawn on the pad. */
    var isEmpty = true
        private set

    fun clear() {
        path.reset()
        isEmpty = true
        invalidate()
    }

    /** The signature as drawn, on white. */
    fun toBitmap(): Bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
        .also { draw(Canvas(it)) }
}
