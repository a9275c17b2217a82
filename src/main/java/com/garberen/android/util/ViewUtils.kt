package com.garberen.android.util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.children
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import retrofit2.Response

/**
 * In findViewsWithTag, tags are compared with equals, the group itself is never checked, and each
 * nested group comes after its own matches.
 */
object ViewUtils {

    /** The backend's message in a failed answer, else the HTTP status text. */
    @JvmStatic
    fun getErrorMessage(response: Response<*>): String? {
        // The error body can be read only once; reading it here uses it up for other callers.
        val body = response.errorBody()?.string()
        val message = try {
            // optString gives "" when the JSON has no message, which also falls back to the status
            // text.
            body?.let { JSONObject(it).optString("message") }
        } catch (e: Exception) {
            // A body that is not JSON, such as an HTML error page, ends up here.
            null
        }
        // The status line's reason, for example "Not Found"; under HTTP/2 this is empty.
        return if (message.isNullOrEmpty()) response.message() else message
    }

    /**
     * For Java callers; the same as the Context.showToast extension.
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) = context.showToast(message, duration)

    /**
     * A null message shows an empty snackbar, and a view with no suitable parent makes
     * Snackbar.make throw.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(view: View, message: String?, duration: Int = Snackbar.LENGTH_LONG) =
        Snackbar.make(view, message.orEmpty(), duration).show()

    /** Shows the text, or hides the view when there is none. */
    @JvmStatic
    fun setTextOrHide(view: TextView, text: String?) {
        view.text = text
        // Empty text hides the view as well, not only null.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Inflates a layout for a child of the parent, not yet attached. */
    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden view takes up no space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @JvmOverloads
    fun showToastResource(context: Context, @StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) =
        context.showResourceToast(message, duration)

    /** The views under the group whose tag is this one. */
    @JvmStatic
    fun findViewsWithTag(group: ViewGroup, tag: Any): List<View> =
        group.children.flatMap { if (it is ViewGroup) findViewsWithTag(it, tag).asSequence() + it else sequenceOf(it) }
            .filter { it.tag == tag }.toList()

    /** The colour a theme attribute of this context resolves to. */
    @JvmStatic
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = com.garberen.android.util.getThemeColor(context, attr)

    /** The backend's message, or the fallback text when there is none. */
    @JvmStatic
    fun showError(activity: Activity, message: String?, @StringRes fallback: Int) =
        showToast(activity, if (message.isNullOrEmpty()) activity.getString(fallback) else message, Toast.LENGTH_LONG)

    @JvmStatic
    fun hideKeyboard(view: View) = view.hideKeyboard()

    @JvmStatic
    fun showKeyboard(view: View) {
        // The keyboard opens only for the focused view; a view that cannot take focus gets no
        // keyboard.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }
}
