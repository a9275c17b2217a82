package com.garberen.android.util

import android.content.Context

/**
 * The branding every screen of the app themes itself with.
 */
class ThemeStore(context: Context) : Branding(context)
