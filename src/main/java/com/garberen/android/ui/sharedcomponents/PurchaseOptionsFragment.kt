/*
 * Builds the sheet from the PurchaseOptionsParams stored by newInstance. Text rows are hidden when
 * empty, each option gets one radio button, and the first check enables the button. A tap switches
 * to the pending state and passes the checked option to the listener the host set. The listener
 * and the view references are plain fields, so a recreated fragment has no listener until the host
 * sets it again.
 */
package com.garberen.android.ui.sharedcomponents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garberen.android.model.PurchaseOption
import com.garberen.pollackshorescontainer.R

/**
 * The sheet where the resident picks how to pay. The chosen option goes to the screen, which sends
 * the purchase; the sheet waits until the screen tells it the purchase failed.
 */
class PurchaseOptionsFragment : Fragment() {
    private var onPurchaseOptionSelected: ((PurchaseOption) -> Unit)? = null
    private var button: Button? = null
    private var progress: ProgressBar? = null

    fun setOnPurchaseOptionSelected(listener: (PurchaseOption) -> Unit) {
        onPurchaseOptionSelected = listener
    }

    /** The purchase did not go through: the resident may choose again. */
    fun onPurchaseFailed() = setPending(false)

    /**
     * Before onCreateView both views are null, and then nothing changes.
     */
    private fun setPending(pending: Boolean) {
        button?.isEnabled = !pending
        progress?.visibility = if (pending) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_purchase_options, container, false)
        val params = requireArguments().getSerializable(ARG_PARAMS) as PurchaseOptionsParams
        fun show(id: Int, text: String?) = view.findViewById<TextView>(id).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        show(R.id.purchaseOptionsTitle, params.title)
        show(R.id.purchaseOptionsSubtitle, params.subtitle)
        show(R.id.purchaseOptionsExtra, params.extra)
        show(R.id.purchaseOptionsDescription, params.description)
        val group = view.findViewById<RadioGroup>(R.id.purchaseOptionsGroup)
        params.purchaseOptions.forEachIndexed { index, option ->
            group.addView(RadioButton(requireContext()).apply {
                // Ids start at 1, as a RadioGroup reports -1 when none is checked. The click
                // handler subtracts 1, so the option at index 0 gets id 1 and maps back to index
                // 0.
                id = index + 1
                // priceDisplay is a format string that takes the option's name, then its price.
                text = getString(params.priceDisplay, option.name, option.price)
            })
        }
        progress = view.findViewById(R.id.purchaseOptionsProgress)
        button = view.findViewById<Button>(R.id.purchaseOptionsButton).apply {
            setText(params.buttonText)
            isEnabled = false
            setOnClickListener {
                // Pending before the listener runs, so the button is off while the purchase is
                // sent.
                setPending(true)
                onPurchaseOptionSelected?.invoke(params.purchaseOptions[group.checkedRadioButtonId - 1])
            }
        }
        group.setOnCheckedChangeListener { _, _ -> button?.isEnabled = true }
        return view
    }

    companion object {
        private const val ARG_PARAMS = "purchase_options_params"

        fun newInstance(params: PurchaseOptionsParams) = PurchaseOptionsFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_PARAMS, params) }
        }
    }
}
