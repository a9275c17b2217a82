/*
 * Supplies the sign-in view model with the branding and a new LoginStore.
 */
package com.garberen.android.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.util.Branding

class AuthenticateViewModelFactory(
    private val branding: Branding,
    private val resources: AuthenticateResourceProvider
) : ViewModelProvider.Factory {

    /**
     * Every requested class gets an AuthenticateViewModel, and the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AuthenticateViewModel(branding, LoginStore()) as T
}
