/*
 * Snackbar action that runs the same API request again when tapped.
 */
package com.garberen.android.ui.messages

import android.view.View
import com.garberen.android.api.ApiRequest

internal class RetryClickListener(private val request: ApiRequest) : View.OnClickListener {

    override fun onClick(v: View?) {
        request.execute()
    }
}
