/*
 * Shows a signature pad in a dialog. Its button turns the drawing into a bitmap and hands it to
 * the listener, with the package id stored by newInstance. With an empty pad the tap does nothing,
 * and the dialog never dismisses itself.
 */
package com.garberen.android.ui.sharedcomponents

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.garberen.android.ui.views.SignatureView
import com.garberen.pollackshorescontainer.R

/** Asks for the resident's signature for a package, and hands it to the listener. */
class SignAndSubmitDialogFragment : DialogFragment() {

    interface Listener {
        fun checkoutPackage(bitmap: Bitmap, packageId: String)
    }

    /**
     * A plain field set by the host, not restored when the dialog is recreated.
     */
    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_sign_and_submit, container, false)
        view.findViewById<Button>(R.id.signAndSubmitButton).setOnClickListener {
            val signature = view.findViewById<SignatureView>(R.id.signAndSubmitSignature)
            // The id is read at tap time; requireArguments throws if the fragment was not made by
            // newInstance.
            if (!signature.isEmpty) listener?.checkoutPackage(signature.toBitmap(), requireArguments().getString(ARG_PACKAGE_ID)!!)
        }
        return view
    }

    companion object {
        const val TAG = "sign_and_submit"
        private const val ARG_PACKAGE_ID = "package_id"

        fun newInstance(packageId: String) = SignAndSubmitDialogFragment().apply {
            arguments = Bundle().apply { putString(ARG_PACKAGE_ID, packageId) }
        }
    }
}
