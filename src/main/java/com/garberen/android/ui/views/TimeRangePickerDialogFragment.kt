/*
 * Shows two hour pickers bounded by the min and max hours given to newInstance, starting on the
 * given hours. The host reads startHour and endHour from its positive listener, and minutes are
 * always 0. The button text is read when the dialog is built, while the listener is read at each
 * tap. Both are plain fields lost on recreation.
 */
package com.garberen.android.ui.views

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garberen.pollackshorescontainer.R

/**
 * Picks a start and an end time on the hour, between the opening and closing hours. The positive
 * button leaves the dialog open; its listener dismisses it once the range is accepted.
 */
class TimeRangePickerDialogFragment : DialogFragment() {
    private var positiveText: String? = null
    private var onPositiveClick: (() -> Unit)? = null
    private lateinit var start: NumberPicker
    private lateinit var end: NumberPicker

    /**
     * The pickers are lateinit, so reading these before onCreateDialog throws.
     */
    val startHour get() = start.value
    val startMinute get() = 0
    val endHour get() = end.value
    val endMinute get() = 0

    fun setPositiveButtonText(text: String) {
        positiveText = text
    }

    fun setOnPositiveClickListener(listener: () -> Unit) {
        onPositiveClick = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_time_range_picker, null)
        val arguments = requireArguments()
        start = view.findViewById<NumberPicker>(R.id.timeRangeStart).apply { bounds(arguments, arguments.getInt(ARG_START)) }
        end = view.findViewById<NumberPicker>(R.id.timeRangeEnd).apply { bounds(arguments, arguments.getInt(ARG_END)) }
        // The real listener is set on the button once the dialog is shown, because getButton has
        // no button before then. It replaces the dialog's default handling, which dismisses on any
        // tap.
        return AlertDialog.Builder(requireContext()).setView(view).setPositiveButton(positiveText, null)
            .setNegativeButton(android.R.string.cancel, null).create().apply {
                setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onPositiveClick?.invoke() } }
            }
    }

    private fun NumberPicker.bounds(arguments: Bundle, hour: Int) {
        // The range is set before the value, since NumberPicker clamps the value into min..max;
        // the formatter shows 9 as 09:00.
        minValue = arguments.getInt(ARG_MIN)
        maxValue = arguments.getInt(ARG_MAX)
        value = hour
        setFormatter { String.format("%02d:00", it) }
    }

    companion object {
        private const val ARG_START = "start"
        private const val ARG_END = "end"
        private const val ARG_MIN = "min"
        private const val ARG_MAX = "max"

        fun newInstance(startHour: Int, endHour: Int, minHour: Int, maxHour: Int) = TimeRangePickerDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_START, startHour)
                putInt(ARG_END, endHour)
                putInt(ARG_MIN, minHour)
                putInt(ARG_MAX, maxHour)
            }
        }
    }
}
