/*
 * Tracks a single selected child of a layout, toggles the children's selected flags, and tells an
 * optional listener about each change, including a change to no selection.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.view.View
import android.view.ViewGroup

/**
 * Lets one child of a layout be selected at a time, including children added later.
 */
class SingleSelector<T : View>(layout: ViewGroup) {

    interface SelectionListener<T> {
        fun onSelectionChanged(item: T?)
    }

    var selectionListener: SelectionListener<T>? = null
    var selected: T? = null
        private set

    init {
        // This replaces any hierarchy listener the layout had, and only children added after this
        // point get a click handler.
        layout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            @Suppress("UNCHECKED_CAST")
            override fun onChildViewAdded(parent: View?, child: View) = child.setOnClickListener { select(child as T) }

            override fun onChildViewRemoved(parent: View?, child: View) {
                // Removing the selected child clears the selection and notifies the listener with
                // null.
                if (child == selected) select(null)
            }
        })
    }

    private fun select(item: T?) {
        selected?.isSelected = false
        selected = item
        item?.isSelected = true
        selectionListener?.onSelectionChanged(item)
    }
}
