/*
 * Answers whether a view is an IWantToActionView, as a one-argument Kotlin function shared through
 * INSTANCE. invoke casts its argument to View and boxes the answer, so the object can serve as a
 * sequence filter.
 */
package com.garberen.android.ui.home.iwantto;

import android.view.View;

import com.garberen.android.ui.views.IWantToActionView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ActionViewPredicate extends Lambda implements Function1 {
    public static final ActionViewPredicate INSTANCE = new ActionViewPredicate();

    ActionViewPredicate() {
        super(1);
    }

    public final boolean isActionView(View it) {
        return it instanceof IWantToActionView;
    }

    @Override
    public Object invoke(Object view) {
        return Boolean.valueOf(isActionView((View) view));
    }
}
