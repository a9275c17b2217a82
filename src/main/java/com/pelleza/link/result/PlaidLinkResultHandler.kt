/*
 * Turns an activity result into success or exit callbacks. Only request code 3364 with non-null
 * data is consumed, which returns true. Codes 100 and 102 unpack the "link_result" parcelable, a
 * cancel yields an empty exit, and any other code throws.
 */
package com.pelleza.link.result

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.pelleza.link.internal.exceptions.PlaidLinkInvalidResultCodeException

/** Handles [Activity.onActivityResult] when completing Link flow */
open class PlaidLinkResultHandler(
    private val onSuccess: (LinkSuccess) -> Unit = {},
    private val onExit: (LinkExit) -> Unit = {}
) {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == 3364) {
            // A cancel with null data returns false and fires no callback.
            if (data != null) {
                when (resultCode) {
                    102 -> onExit(
                            data.getParcelableExtra<Parcelable>("link_result") as LinkExit)
                    100 -> onSuccess(
                            data.getParcelableExtra<Parcelable>("link_result") as LinkSuccess)
                    // RESULT_CANCELED is a user cancel with no payload, reported as an exit with
                    // empty metadata.
                    Activity.RESULT_CANCELED -> onExit(LinkExit(null, LinkExitMetadata()))
                    else -> throw PlaidLinkInvalidResultCodeException(resultCode)
                }
                return true
            }
        }
        return false
    }
}
