/*
 * Creates a new registration repository on each call, which lets it act as a lazy initializer.
 */
package com.garberen.android.ui.pets.register

import com.garberen.android.data.pets.PetRegistrationRepository

internal object RegisterPetRepositoryFactory : () -> PetRegistrationRepository {
    override fun invoke(): PetRegistrationRepository = PetRegistrationRepository.create()
}
