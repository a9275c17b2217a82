package com.garberen.android.util

import androidx.fragment.app.Fragment

/** A screen part with a name for analytics, which drops its cached views with its view. */
abstract class BaseFragment : Fragment() {
    abstract fun getScreenName(): String

    /**
     * Does nothing by default. Subclasses that hold view references override it.
     */
    open fun clearViewCache() {}
}
