/*
 * Runs the pet edit screen from a single mediator state. The repository's pet resource reaches
 * that state through EditPetResourceObserver, while delete and update run in viewModelScope and
 * post their progress and result to the same state. Because both paths write one LiveData, a later
 * load result can replace a delete or update state, and the reverse.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.ui.pets.PetsRepository
import com.garberen.android.ui.pets.Resource
import com.garberen.android.util.ViewUtils
import kotlinx.coroutines.launch
import java.io.IOException

class EditPetViewModel(private val petId: String, private val petsRepository: PetsRepository) : ViewModel() {

    /**
     * The getter is lazy, but init reads it first, so getPet runs as soon as the view model is
     * built.
     */
    private val petResource: LiveData<Resource<Pet?>> by lazy {
        petsRepository.getPet(petId)
    }
    private val uiState = MediatorLiveData<EditPetUiState>()

    init {
        // The mediator passes source changes on only while uiState itself has an active observer.
        uiState.addSource(petResource, EditPetResourceObserver(uiState))
    }

    fun getUiState(): LiveData<EditPetUiState> = uiState

    /**
     * Reads the last cached resource without observing it, so this returns false until a pet has
     * loaded, for example while LOADING, after ERROR or before any value. Otherwise PetUpdateRules
     * decides.
     */
    fun canApplyUpdate(petUpdate: PetUpdate): Boolean {
        val resource = petResource.value
        return when (resource?.status) {
            null -> false
            Resource.Status.SUCCESS -> {
                PetUpdateRules.canApply(
                    petUpdate,
                    requireNotNull(resource?.data) { "Pet was null when resource was success" }
                )
            }
            Resource.Status.ERROR, Resource.Status.LOADING -> false
        }
    }

    fun deletePet() {
        // postValue lets this be called off the main thread, and the in-progress state is queued
        // before the request starts.
        uiState.postValue(EditPetUiState.DeletePetInProgress)
        viewModelScope.launch {
            try {
                val response = petsRepository.deletePet(petId)
                if (response.isSuccessful) {
                    uiState.postValue(EditPetUiState.PetDeleted)
                } else {
                    val message = ViewUtils.getErrorMessage(response)
                    uiState.postValue(EditPetUiState.DeleteFailed(message))
                }
            } catch (e: IOException) {
                uiState.postValue(EditPetUiState.DeleteFailed(null))
            }
        }
    }

    fun updatePet(petUpdate: PetUpdate) {
        uiState.postValue(EditPetUiState.UpdatePetInProgress)
        viewModelScope.launch {
            try {
                val response = petsRepository.updatePet(petId, petUpdate)
                if (response.isSuccessful) {
                    uiState.postValue(EditPetUiState.PetUpdated)
                } else {
                    val message = ViewUtils.getErrorMessage(response)
                    uiState.postValue(EditPetUiState.UpdateFailed(message))
                }
            } catch (e: IOException) {
                // A network failure gives UpdateFailed with a null message, unlike a failed
                // response.
                uiState.postValue(EditPetUiState.UpdateFailed(null))
            }
        }
    }
}
