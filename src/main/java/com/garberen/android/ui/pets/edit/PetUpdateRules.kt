package com.garberen.android.ui.pets.edit

import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate

/**
 * Whether an update may be saved over the loaded pet: it keeps a name and a species, and it
 * changes something.
 */
object PetUpdateRules {
    /**
     * The last test rebuilds an update from the loaded pet, so an update equal to the pet as
     * loaded is refused.
     */
    fun canApply(petUpdate: PetUpdate, pet: Pet): Boolean =
        petUpdate.name.isNotBlank() && petUpdate.species.isNotBlank() &&
            petUpdate != PetUpdate(pet.name, pet.species, pet.breed)
}
