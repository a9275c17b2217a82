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
    /**
     * What the sign-in screen reads: a state that shows a step's input starts that step afresh;
     * one that does not (loading, or an answer to it) only updates the step's error.
     */
    val isNewStep: Boolean = showInput

    /**
     * Loading and a null message both give Error.None. Each other message maps to one error, for
     * example Invalid to FieldsRequired.
     */
    val error: Error = when (message) {
        Message.Invalid -> Error.FieldsRequired
        Message.Unverified -> Error.TermsNotAccepted
        is Message.Error -> Error.Network(message.message)
        else -> Error.None
    }

    /** Not sealed: the screen's `when` over it handles only the errors each step can show. */
    abstract class Error {
        object None : Error()
        object FieldsRequired : Error()
        object TermsNotAccepted : Error()
        /**
         * The message carries the backend's text and may be null when the failure had none.
         */
        data class Network(val message: String?) : Error()
    }

    enum class Step {
        PHONE_ENTRY, CODE_ENTRY, MORE_INFO_ENTRY, UNABLE_TO_FIND_USER, EMAIL_LOGIN, PROPERTY_PICKER, SIGNED_IN
    }

    sealed class Message {
        object Loading : Message()
        object Invalid : Message()
        object Unverified : Message()
        /**
         * Becomes Error.Network, keeping the same text.
         */
        data class Error(val message: String?) : Message()
    }
}
