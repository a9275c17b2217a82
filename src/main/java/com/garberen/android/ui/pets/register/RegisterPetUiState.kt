/*
 * States of the register screen: idle, signing, registered, or failed with a message.
 */
package com.garberen.android.ui.pets.register

sealed class RegisterPetUiState {
    object Idle : RegisterPetUiState()
    object Signing : RegisterPetUiState()
    object Registered : RegisterPetUiState()
    data class Failed(val message: String?) : RegisterPetUiState()
}
