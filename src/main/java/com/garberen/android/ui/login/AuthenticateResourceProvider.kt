package com.garberen.android.ui.login

import android.content.Context

/**
 * The sign-in screen's context, for what its view model is built with.
 */
class AuthenticateResourceProvider(val context: Context)
