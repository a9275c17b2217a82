/*
 * Turns each status of a loaded pet resource into the matching edit-screen state and writes it at
 * once to the mediator with value, so it has to run on the main thread. A loading resource gives
 * Loading, an error gives LoadFailed with its message, and a success gives PetLoaded.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garberen.android.model.Pet
import com.garberen.android.ui.pets.Resource

/**
 * An observer for a [Resource] of type [Pet] that updates a [MediatorLiveData]
 * of type [EditPetUiState] with the corresponding [EditPetUiState] state.
 */
internal class EditPetResourceObserver(private val uiState: MediatorLiveData<EditPetUiState>) : Observer<Resource<Pet?>> {

    override fun onChanged(resource: Resource<Pet?>) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                // A success whose data is null throws IllegalArgumentException here instead of
                // emitting PetLoaded without a pet.
                requireNotNull(resource.data) { "Pet was null when resource was success" }
                uiState.value = EditPetUiState.PetLoaded(
                    resource.data
                )
            }
            Resource.Status.ERROR -> {
                uiState.value = EditPetUiState.LoadFailed(
                    resource.message
                )
            }
            Resource.Status.LOADING -> {
                uiState.value = EditPetUiState.Loading
            }
        }
    }
}
