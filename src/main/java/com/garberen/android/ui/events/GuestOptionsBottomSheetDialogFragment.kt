/*
 * Shows a bottom sheet that lists guest options as tappable rows and passes the chosen option to a
 * callback. newInstance stores the optional text in the arguments, onViewCreated reads it back for
 * the text view, and showGuestOptions then fills the option container, so it must be called after
 * the view exists.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garberen.android.ViewIds
import com.garberen.android.model.GuestOption
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R

class GuestOptionsBottomSheetDialogFragment : BottomSheetDialogFragment() {
  companion object {
    fun newInstance(rsvpGuestAdditionalText: String?): GuestOptionsBottomSheetDialogFragment {
      val fragment = GuestOptionsBottomSheetDialogFragment()

      val arguments = Bundle()
      // The key must match the one read in onViewCreated; a null text is stored as null and read
      // back as null.
      arguments.putString("RSVP_GUEST_ADDITIONAL_TEXT", rsvpGuestAdditionalText)
      fragment.arguments = arguments

      return fragment
    }
  }

  /**
   * Stays null until onViewCreated copies it out of the arguments.
   */
  private var additionalText: String? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.bottom_sheet_dialog_fragment_guest_options, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    arguments?.let { additionalText = it.getString("RSVP_GUEST_ADDITIONAL_TEXT") }

    val additionalTextTv = view.findViewById<TextView>(ViewIds.rsvpGuestAdditionalTv)
    ViewUtils.setTextOrHide(additionalTextTv, additionalText)
  }

  // Only can be invoked after onViewCreated
  fun showGuestOptions(guestOptions: List<GuestOption>, onGuestOptionSelected: (GuestOption) -> Unit) {
    // view is null before onCreateView returns and after the view is destroyed, so the call
    // silently does nothing then.
    view?.let { view ->
      for (guestOption in guestOptions) {
        // The container supplies layout params without attaching the row, and the cast requires
        // the layout's root to be a TextView.
        val guestOptionRow = layoutInflater.inflate(
          R.layout.row_guest_option,
          view.findViewById<LinearLayout>(ViewIds.guestOptionsContainer),
          false
        ) as TextView

        // Rows are appended in list order and existing rows are not cleared, so each call adds to
        // those already shown.
        view.findViewById<LinearLayout>(ViewIds.guestOptionsContainer).addView(guestOptionRow)
        guestOptionRow.text = guestOption.label
        guestOptionRow.setOnClickListener(GuestOptionClickListener(guestOption, this, view, onGuestOptionSelected))
      }
    }
  }

  /**
   * Each row gets its own listener holding its option, so a tap forwards exactly that option.
   */
  private class GuestOptionClickListener(private val option: GuestOption,
                                         fragment: GuestOptionsBottomSheetDialogFragment,
                                         private val view: View,
                                         private val onGuestOptionSelected: (GuestOption) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
      onGuestOptionSelected(option)
    }
  }
}
