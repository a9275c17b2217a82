package com.garberen.android.ui.login

import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.api.account.Residencies

/**
 * Where the sign-in stands: the step shown, whether its input is shown, and what to tell the
 * resident.
 */
data class LoginState(
    val step: Step,
    val showInput: Boolean = false,
    val loading: Boolean = false,
    val message: Message? = null,
    val availableBuildings: List<AvailableBuilding>? = null,
    val residencies: List<Residencies>? = null
) {
    enum class Step {
        PHONE_ENTRY, CODE_ENTRY, MORE_INFO_ENTRY, UNABLE_TO_FIND_USER, EMAIL_LOGIN, PROPERTY_PICKER, SIGNED_IN
    }

    sealed class Message {
        object Loading : Message()
        object Invalid : Message()
        object Unverified : Message()
        data class Error(val message: String?) : Message()
    }
}
