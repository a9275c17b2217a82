/*
 * Builds the home screen's view model from the current-user API and branding passed to its
 * constructor, so the view model gets both ready-made.
 */
package com.garberen.android.ui.home.myunit;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garberen.android.api.account.CurrentUserApi;
import com.garberen.android.util.Branding;

import kotlin.jvm.internal.Intrinsics;

public final class HomeViewModelFactory implements ViewModelProvider.Factory {
    private final CurrentUserApi userApi;
    private final Branding branding;

    public HomeViewModelFactory(CurrentUserApi userApi, Branding branding) {
        Intrinsics.checkNotNullParameter(userApi, "userApi");
        Intrinsics.checkNotNullParameter(branding, "branding");
        this.userApi = userApi;
        this.branding = branding;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // modelClass is not checked: a HomeViewModel is returned and cast to T whatever class is
        // asked for.
        return (T) new HomeViewModel(userApi, branding);
    }
}
