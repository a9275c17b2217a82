package com.garberen.android.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for events: each value set reaches an observer once, not again on resubscription.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // When several observers are registered, only the first one to run sees the flag set,
        // because it clears it.
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false))
                observer.onChanged(value)
        })
    }

    override fun setValue(value: T?) {
        // The flag is raised before dispatch, so observers called from super.setValue find it set.
        pending.set(true)
        super.setValue(value)
    }
}
