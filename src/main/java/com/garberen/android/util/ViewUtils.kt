package com.garberen.android.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import retrofit2.Response

object ViewUtils {

    /** The backend's message in a failed answer, else the HTTP status text. */
    @JvmStatic
    fun getErrorMessage(response: Response<*>): String? {
        val body = response.errorBody()?.string()
        val message = try {
            body?.let { JSONObject(it).optString("message") }
        } catch (e: Exception) {
            null
        }
        return if (message.isNullOrEmpty()) response.message() else message
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(context, message, duration).show()

    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, message: String?, duration: Int = Snackbar.LENGTH_LONG) =
        Snackbar.make(view, message.orEmpty(), duration).show()

    /** Shows the text, or hides the view when there is none. */
    @JvmStatic
    fun setTextOrHide(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Inflates a layout for a child of the parent, not yet attached. */
    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
