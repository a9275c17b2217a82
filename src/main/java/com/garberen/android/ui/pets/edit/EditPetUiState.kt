package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet

/**
 * What the edit screen shows: the load of the pet, then the outcome of an update or a delete.
 */
sealed class EditPetUiState {
    /**
     * The first three follow the initial fetch. Each later triple tracks one update or one delete,
     * from in progress to done or failed.
     */
    object Loading : EditPetUiState()
    data class PetLoaded(val pet: Pet) : EditPetUiState()
    data class LoadFailed(val message: String?) : EditPetUiState()
    object UpdatePetInProgress : EditPetUiState()
    object PetUpdated : EditPetUiState()
    data class UpdateFailed(val message: String?) : EditPetUiState()
    object DeletePetInProgress : EditPetUiState()
    object PetDeleted : EditPetUiState()
    data class DeleteFailed(val message: String?) : EditPetUiState()
}
