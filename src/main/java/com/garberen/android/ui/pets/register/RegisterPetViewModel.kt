/*
 * Holds a pet registration until a signature is drawn, then submits it. sign encodes the bitmap,
 * copies it into the stored registration and sends it, reporting Signing, then Registered or
 * Failed, through one LiveData. setRegistration must be called before sign, and reset clears both.
 */
package com.garberen.android.ui.pets.register

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.model.PetRegistration
import com.garberen.android.data.pets.registerPet
import com.garberen.android.util.SignatureEncoder
import com.garberen.android.util.ViewUtils
import kotlinx.coroutines.launch
import java.io.IOException

class RegisterPetViewModel : ViewModel() {

    /**
     * lazy takes the factory object as its initializer, so the repository is created the first
     * time it is used.
     */
    private val repository by lazy(RegisterPetRepositoryFactory)
    private val uiState = MutableLiveData<RegisterPetUiState>()
    private var registration: PetRegistration? = null

    init {
        uiState.value = RegisterPetUiState.Idle
    }

    fun reset() {
        // Idle is queued with postValue, while registration is cleared immediately.
        uiState.postValue(RegisterPetUiState.Idle)
        registration = null
    }

    fun getUiState(): LiveData<RegisterPetUiState> = uiState

    fun setRegistration(petRegistration: PetRegistration) {
        registration = petRegistration
    }

    fun sign(signatureBitmap: Bitmap) {
        // This is set with value, so sign must be called on the main thread.
        uiState.value = RegisterPetUiState.Signing
        viewModelScope.launch {
            val encodedSignature = SignatureEncoder.encode(signatureBitmap)
            // With no stored registration the coroutine stops here and the state stays Signing.
            val updatedRegistration = (registration ?: return@launch).copy(
                signature = encodedSignature
            )
            try {
                val response = repository.registerPet(updatedRegistration)
                if (response.isSuccessful) {
                    uiState.postValue(RegisterPetUiState.Registered)
                } else {
                    val message = ViewUtils.getErrorMessage(response)
                    uiState.postValue(RegisterPetUiState.Failed(message))
                }
            } catch (e: IOException) {
                uiState.postValue(RegisterPetUiState.Failed(null))
            }
        }
    }
}
