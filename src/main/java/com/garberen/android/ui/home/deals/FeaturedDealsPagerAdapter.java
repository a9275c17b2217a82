/*
 * Pages through a fixed list of featured deals for a ViewPager, one image page per deal. Each page
 * is inflated and added to the container on demand, loads the deal's image, and reports a tap with
 * that deal. The inflated view itself is the page key, so isViewFromObject compares it with the
 * view and destroyItem removes it.
 */
package com.garberen.android.ui.home.deals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.garberen.android.ViewIds;
import com.garberen.android.model.Deal;
import com.garberen.android.util.ImageLoader;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FeaturedDealsPagerAdapter extends PagerAdapter {
    private final Function1<Deal, Unit> onDealClick;
    /**
     * Taken as given at construction; getCount reads its size on each call.
     */
    private final List<Deal> featuredDeals;

    public FeaturedDealsPagerAdapter(List<Deal> featuredDeals, Function1<? super Deal, Unit> onDealClick) {
        this.featuredDeals = featuredDeals;
        this.onDealClick = (Function1<Deal, Unit>) onDealClick;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        // The cast requires the inflated row's root view to be a ViewGroup.
        container.removeView((ViewGroup) page);
    }

    @Override
    public int getCount() {
        return featuredDeals.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = ViewUtils.inflate(container, R.layout.row_featured_deal);
        Deal deal = featuredDeals.get(position);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.rowFeaturedDealImage);
        ImageLoader.load(imageView, deal.getImageUrl());
        view.setOnClickListener(clicked -> onDealClick.invoke(deal));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return Objects.equals(view, page);
    }
}
