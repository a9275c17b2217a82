package com.garberen.android.util

import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen of the app has a name, under which its views are logged, and the building's
 * branding.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract val screenName: String

    /**
     * Created on first use, so screens that never touch it create none.
     */
    val themeStore: ThemeStore by lazy { ThemeStore(this) }

    open fun shouldTrackScreen(): Boolean = true

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to a screen counts as another view.
        if (shouldTrackScreen())
            Logger.log("Screen viewed: $screenName")
    }
}
