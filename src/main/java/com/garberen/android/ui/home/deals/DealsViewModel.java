/*
 * Loads deals and categories from DealsRepository and exposes them as LiveData for the deals
 * screen. The raw deal list and the selected category both feed a MediatorLiveData, which
 * republishes the deals filtered by the current category whenever either changes. The same
 * response also fills the category list and a featured-only list, while the loading flag and a
 * one-shot error stream report request state. getDeals is the entry point that starts the request;
 * the other getters only return their streams.
 */
package com.garberen.android.ui.home.deals;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garberen.android.data.deals.DealsRepository;
import com.garberen.android.data.deals.DealsResponse;
import com.garberen.android.model.Category;
import com.garberen.android.model.Deal;
import com.garberen.android.util.SingleEventLiveData;
import com.garberen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DealsViewModel extends ViewModel {
    private final DealsRepository repository = DealsRepository.Companion.getInstance();
    private final MutableLiveData<List<Deal>> dealsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Category>> categoriesLiveData = new MutableLiveData<>();
    /**
     * Starts at Category's "all" value, so the first filtered result keeps every deal.
     */
    private final MutableLiveData<Category> selectedCategoryLiveData;
    private final MutableLiveData<List<Deal>> featuredDealsLiveData = new MutableLiveData<>();
    private final MediatorLiveData<List<Deal>> dealsMediator = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> loadingLiveData;
    private final SingleEventLiveData<String> errorLiveData;

    public DealsViewModel() {
        MutableLiveData<Category> selectedCategory = new MutableLiveData<>();
        selectedCategory.setValue(Category.Companion.getAll());
        this.selectedCategoryLiveData = selectedCategory;
        MediatorLiveData<List<Deal>> mediator = dealsMediator;
        // Each source reads the other's latest value, so a new deal list is filtered by the
        // current category and a new category refilters the stored deals; once observed and before
        // deals arrive, the mediator gets an empty list.
        mediator.addSource(dealsLiveData, deals -> dealsMediator.setValue(filterByCategory(deals, selectedCategoryLiveData.getValue())));
        mediator.addSource(selectedCategoryLiveData, category -> dealsMediator.setValue(filterByCategory(dealsLiveData.getValue(), category)));
        MutableLiveData<Boolean> loading = new MutableLiveData<>();
        loading.setValue(Boolean.FALSE);
        this.loadingLiveData = loading;
        this.errorLiveData = new SingleEventLiveData<>();
    }

    private final void fetchDeals() {
        // postValue lets the flag be set from any thread; both callbacks clear it, on success and
        // on failure.
        this.loadingLiveData.postValue(Boolean.TRUE);
        this.repository.getDeals().enqueue(new Callback<DealsResponse>() {
            @Override
            public void onFailure(Call<DealsResponse> call, Throwable t) {
                loadingLiveData.postValue(Boolean.FALSE);
                // A network failure and an empty body both emit a null message, while a non-2xx
                // response emits the text ViewUtils extracts from it.
                getError().postValue(null);
            }

            @Override
            public void onResponse(Call<DealsResponse> call, Response<DealsResponse> response) {
                loadingLiveData.postValue(Boolean.FALSE);
                if (response.isSuccessful()) {
                    DealsResponse body = response.body();
                    if (body != null) {
                        dealsLiveData.setValue(body.getDeals());
                        categoriesLiveData.setValue(body.getCategories());
                        // Featured deals are picked from the same response in order, so deals A
                        // (featured), B and C (featured) give [A, C].
                        List<Deal> featured = new ArrayList<>();
                        for (Deal deal : body.getDeals()) {
                            if (deal.isFeatured()) {
                                featured.add(deal);
                            }
                        }
                        featuredDealsLiveData.setValue(featured);
                    } else {
                        getError().postValue(null);
                    }
                } else {
                    getError().postValue(ViewUtils.getErrorMessage(response));
                }
            }
        });
    }

    // The "all" category (or none) keeps every deal.
    private final List<Deal> filterByCategory(List<Deal> deals, Category category) {
        List<Deal> list;
        if (deals == null) {
            list = CollectionsKt.emptyList();
        } else if (category == null || Objects.equals(category, Category.Companion.getAll())) {
            list = deals;
        } else {
            // Keeps deals whose category id equals the selected one, so ids [1, 2, 1] with
            // category id 1 keep the first and third deal.
            ArrayList<Deal> filtered = new ArrayList<>();
            for (Deal deal : deals) {
                if (Objects.equals(deal.getCategoryId(), category.getId())) {
                    filtered.add(deal);
                }
            }
            list = filtered;
        }
        return list;
    }

    public final LiveData<List<Category>> getCategories() {
        return this.categoriesLiveData;
    }

    public final LiveData<List<Deal>> getDeals() {
        // The fetch starts only while no deal list has been stored. After a successful response,
        // later calls just return the mediator, which is the stream observers must use to get
        // filtered deals.
        if (this.dealsLiveData.getValue() == null) {
            fetchDeals();
        }
        return this.dealsMediator;
    }

    public final LiveData<List<Deal>> getFeaturedDeals() {
        return this.featuredDealsLiveData;
    }

    public final LiveData<Boolean> getLoading() {
        return this.loadingLiveData;
    }

    public final SingleEventLiveData<String> getError() {
        return this.errorLiveData;
    }

    public final void setSelectedCategory(Category category) {
        this.selectedCategoryLiveData.setValue(category);
    }
}
