/*
 * Builds the edit screen's view model from the pet id and repository it was given, whatever class
 * is asked for, through an unchecked cast.
 */
package com.garberen.android.ui.pets.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garberen.android.ui.pets.PetsRepository

class EditPetViewModelFactory(private val petId: String, private val petsRepository: PetsRepository) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EditPetViewModel(petId, petsRepository) as T
}
