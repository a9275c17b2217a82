package com.garberen.android.util

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A Retrofit callback: the answer's body, else the backend's message (or the failure's). */
fun <T> apiCallback(onError: (String?) -> Unit, onSuccess: (T) -> Unit) = object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        // A success with no body also counts as an error and carries the backend's message.
        if (response.isSuccessful && body != null) onSuccess(body) else onError(ViewUtils.getErrorMessage(response))
    }

    // A network failure passes only the throwable's message, which may be null.
    override fun onFailure(call: Call<T>, t: Throwable) = onError(t.message)
}
