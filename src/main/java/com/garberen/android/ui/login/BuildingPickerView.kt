package com.garberen.android.ui.login

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import com.garberen.android.api.account.AvailableBuilding

/** Picks the resident's building in the more-info step; the first entry is "no choice". */
class BuildingPickerView(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {
    /**
     * Spinner position n shows buildings[n - 1]. Position 0 is the prompt, and getOrNull(-1) gives
     * null.
     */
    private var buildings = listOf<AvailableBuilding>()

    /** The chosen building's id; null while none is chosen. */
    val selectedBuildingId: String?
        get() = buildings.getOrNull(selectedItemPosition - 1)?.id

    fun setBuildings(buildings: List<AvailableBuilding>) {
        this.buildings = buildings
        // The prompt goes first, which keeps the offset of one that selectedBuildingId relies on.
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
            listOf(context.getString(com.garberen.pollackshorescontainer.R.string.authenticate_choose_building)) + buildings.map { it.name })
    }

    /**
     * Goes back to the prompt, so no building is chosen.
     */
    fun reset() = setSelection(0)

    fun setColor(color: Int) {
        backgroundTintList = android.content.res.ColorStateList.valueOf(color)
    }
}
