package com.garberen.android.ui.home.myunit;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garberen.android.api.account.CurrentUserApi;
import com.garberen.android.util.Branding;

import k.a0.d.l_2;

/**
 * Creates a HomeViewModel from the account API and the branding it was built with. It does this
 * whatever modelClass is passed in.
 */
public final class HomeViewModelFactory implements ViewModelProvider.Factory {
    private final CurrentUserApi userApi;
    private final Branding branding;

    public HomeViewModelFactory(CurrentUserApi userApi, Branding branding) {
        l_2.e(userApi, "userApi");
        l_2.e(branding, "branding");
        this.userApi = userApi;
        this.branding = branding;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        l_2.e(modelClass, "modelClass");
        // This is an unchecked cast. It only holds when the caller asks for HomeViewModel or one
        // of its supertypes.
        return (T) new HomeViewModel(userApi, branding);
    }
}
