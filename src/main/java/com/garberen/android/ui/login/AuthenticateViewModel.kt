/*
 * Runs a multi-step sign-in screen as one LiveData state machine. Each public entry method checks
 * its input, then either posts an Invalid or Unverified message or launches a coroutine that shows
 * loading, calls an API and moves LoginState to the next step. Contact lookup or the more-info
 * form lead through handleUserFound to code entry. The code check or email sign-in then signs in
 * directly, or opens the property picker when several residencies come back. Ids pass between
 * steps through loginStore, and the last lookup's buildings pass through residencies.
 */
package com.garberen.android.ui.login

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.account.AuthenticationApi
import com.garberen.android.api.account.AvailableBuilding
import com.garberen.android.api.account.CurrentUserApi
import com.garberen.android.api.account.Residencies
import com.garberen.android.api.account.UserLookupResponse
import com.garberen.android.api.account.checkActivationPin
import com.garberen.android.api.account.lookupByContactInfo
import com.garberen.android.api.account.lookupUser
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonProvider
import com.garberen.android.util.ViewUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Keeps the current login step across requests. branding receives building branding from the
 * responses, and loginStore carries the user and request ids from the lookup steps to the code
 * check.
 */
class AuthenticateViewModel(
        private val branding: Branding,
        private val loginStore: LoginStore
) : ViewModel() {
    /**
     * Both API clients are created only on first use, through the authRepo and sessionRepo getters
     * at the end of the class, so creating the view model builds no client.
     */
    private val authRepositoryLazy = lazy { AuthenticationApi.getInstance() }
    private val sessionRepositoryLazy = lazy { CurrentUserApi.getInstance() }
    /**
     * Holds the buildings from the last contact lookup, or null until one succeeds. They are put
     * back into error, phone-entry and more-info states so the building choice survives step
     * changes.
     */
    private var residencies: List<AvailableBuilding>? = null
    /**
     * Set only when a code or email sign-in returns several residencies. It is kept until the
     * property picker choice, where it fetches the user and is then saved as the auth token.
     */
    private var token: String? = null

    private val state: MutableLiveData<LoginState> = MutableLiveData<LoginState>().apply {
        value = LoginState(
                step = LoginState.Step.PHONE_ENTRY,
                showInput = false
        )
    }

    /**
     * Exposed as read-only LiveData, so only this class changes the state.
     */
    fun getStateLiveData(): LiveData<LoginState> {
        return state
    }

    /**
     * Runs on the main thread at the start of each request, so the loading state is set at once:
     * the answer's state is a copy of it and does not start the step afresh. copy() on a null
     * value would give null, and the initial value set in the constructor prevents that.
     */
    private fun showLoading() {
        state.value = state.value?.copy(
                loading = true,
                showInput = false,
                message = LoginState.Message.Loading
        )
    }

    /**
     * A null msg gives an Error with no text, as on IOException. The last lookup's buildings are
     * copied back in so a retry can still offer them.
     */
    private fun showError(msg: String?) {
        state.postValue(state.value?.copy(
                message = LoginState.Message.Error(msg),
                availableBuildings = residencies
        ))
    }

    /**
     * Clears branding because no building is chosen yet, and keeps the token for
     * onPropertyPickerSelect. A fresh state replaces the old one, so earlier messages are dropped.
     * getString and getJSONArray throw JSONException if "token" or "residencies" is missing.
     */
    private fun showPropertyPicker(obj: JSONObject) {
        branding.clearBranding()
        token = obj.getString("token")
        val list: List<Residencies> = GsonProvider.gson.fromJson(
                obj.getJSONArray("residencies").toString(),
                object : TypeToken<List<Residencies?>?>() {}.type
        )
        state.postValue(LoginState(
                step = LoginState.Step.PROPERTY_PICKER,
                showInput = true,
                residencies = list
        ))
    }

    /**
     * Phone-like input is cut down to digits and plus signs before lookup; for example "(555)
     * 123-4567" becomes "5551234567". Input that does not match the phone pattern is sent as
     * typed.
     */
    fun onPhoneEmailEntryNext(phoneOrEmail: String) {
        var input = phoneOrEmail
        if (Patterns.PHONE.matcher(input).matches()) {
            input = input.replace(Regex("[^\\d+]"), "")
            // This exact digit string skips the lookup and opens the email-and-password step
            // instead.
            if (input == "0005551234") {
                state.postValue(LoginState(
                        step = LoginState.Step.EMAIL_LOGIN,
                        showInput = true
                ))
                return
            }
        }

        // Blank input, including whitespace only, never reaches the API.
        if (input.isBlank()) {
            state.postValue(state.value?.copy(
                    showInput = false,
                    message = LoginState.Message.Invalid
            ))
            return
        }
        viewModelScope.launch { // launch a coroutine block in the view model's scope
            showLoading()
            val response = try {
                // Only IOException is caught here; any other exception from the call is not
                // handled in this block.
                authRepo.lookupByContactInfo(input)
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()
                // The buildings are stored before the success check, so they are kept even when no
                // user was found.
                residencies = body!!.availableBuildings
                if (body.success) {
                    handleUserFound(body)
                } else {
                    showError("We couldn't find that email or mobile number. Please try again.")
                }
            } else {
                // A failed HTTP status or an empty body shows the error text that ViewUtils
                // derives from the response.
                showError(ViewUtils.getErrorMessage(response))
            }
        }

    }

    /**
     * Records the found user's id and moves to code entry, applying and saving the response's
     * branding or clearing it first. The work runs on the IO dispatcher, so the state is posted
     * rather than set. Callers must pass a response whose success is true; otherwise it throws
     * IllegalArgumentException.
     */
    suspend fun handleUserFound(response: UserLookupResponse) {
        withContext(Dispatchers.IO) {
            if (!response.success) {
                throw IllegalArgumentException("UserLookupResponse must be a success when calling this method")
            }
            loginStore.userId = response.userId
            val newState = LoginState(
                    step = LoginState.Step.CODE_ENTRY,
                    showInput = true)
            if (response.branding != null) {
                branding.setBranding(response.branding)
                branding.saveBranding()
            } else {
                branding.clearBranding()
            }
            state.postValue(newState)
        }
    }

    /**
     * When valid is false, it stops with an Unverified message and sends no request. Codes shorter
     * than five characters get Invalid, so "1234" stops and "12345" is sent. The check uses the
     * userId from the lookup and any userRequestId saved by the more-info step.
     */
    fun onCodeEntryNext(activationCode: String, valid: Boolean) {
        if (!valid) {
            state.postValue(state.value?.copy(
                    showInput = false,
                    message = LoginState.Message.Unverified
            ))
            return
        }

        if (activationCode.length < 5) {
            state.postValue(state.value?.copy(
                    showInput = false,
                    message = LoginState.Message.Invalid
            ))
            return
        }

        viewModelScope.launch {
            showLoading()
            val response = try {
                authRepo.checkActivationPin(
                        activationCode = activationCode,
                        userId = loginStore.userId,
                        userRequestId = loginStore.userRequestId,
                        verified = valid
                )
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            if (response.isSuccessful && response.body() != null) {
                // The body is parsed as a JSON object. A body that is not one throws
                // JSONException, which the IOException catch does not take.
                val result  = JSONObject(response.body()!!.string())
                if (hasResidencies(result)) {
                    showPropertyPicker(result)
                } else {
                    // With one residency or none, the first is stored before the session is
                    // updated, and the flow ends signed in. Branding stays as handleUserFound left
                    // it.
                    storeFirstResidency(result)
                    Application.getInstance().updateSession(result)
                    state.postValue(LoginState(step = LoginState.Step.SIGNED_IN))
                }
            } else {
                showError(ViewUtils.getErrorMessage(response))
            }
        }
    }

    /**
     * Only called when hasResidencies returned false, so the array holds one residency, which is
     * stored, or none; the has() and isNotEmpty() checks keep this from throwing on that path.
     */
    private fun storeFirstResidency(result: JSONObject) {
        if (result.has("residencies")) {
            val residenciesJson = result.getJSONArray("residencies")
            val residencies: List<Residencies> =
                    GsonProvider.gson.fromJson(
                            residenciesJson.toString(),
                            object : TypeToken<List<Residencies?>?>() {}.type
                    )
            if (residencies.isNotEmpty()) {
                // Every stored field comes from the first entry only.
                AppPreferences.residentAppBuildingId = residencies[0].buildingId
                AppPreferences.residentAppResidencyId = residencies[0].id
                AppPreferences.residentAppBuildingName = residencies[0].buildingName
                AppPreferences.residentAppAccountId = residencies[0].accountId
                AppPreferences.residentAppAccountName = residencies[0].accountName
            }
        }
    }

    /**
     * Returns to the first step with the input shown and the last lookup's buildings kept. A new
     * state replaces the old one, so any field not given here takes LoginState's default.
     */
    fun showPhoneEntry() {
        state.postValue(LoginState(
                step = LoginState.Step.PHONE_ENTRY,
                showInput = true,
                availableBuildings = residencies))
    }

    /**
     * Returns true when the back press was handled by going to phone entry. It returns false at
     * phone entry, once signed in, or before any state exists, and then the caller handles it. As
     * an expression, the when must cover every step, so a new step needs a branch here.
     */
    fun goBack(): Boolean {
        return when (state.value?.step) {
            LoginState.Step.CODE_ENTRY, LoginState.Step.EMAIL_LOGIN, LoginState.Step.PROPERTY_PICKER,
            LoginState.Step.MORE_INFO_ENTRY, LoginState.Step.UNABLE_TO_FIND_USER -> {
                showPhoneEntry()
                true
            }
            LoginState.Step.SIGNED_IN, LoginState.Step.PHONE_ENTRY -> false
            null -> false
        }
    }

    /**
     * Saves the chosen residency to AppPreferences before the request, so the choice is kept even
     * if fetching the user fails. token must already be set by showPropertyPicker; otherwise
     * requireNotNull throws IllegalArgumentException, which the IOException catch does not take.
     */
    fun onPropertyPickerSelect(
            residentAppResidencyId: String,
            residentAppBuildingId: String,
            buildingName: String,
            accountId: String,
            accountName: String
    ) {
        AppPreferences.residentAppBuildingId = residentAppBuildingId
        AppPreferences.residentAppResidencyId = residentAppResidencyId
        AppPreferences.residentAppBuildingName = buildingName
        AppPreferences.residentAppAccountId = accountId
        AppPreferences.residentAppAccountName = accountName
        viewModelScope.launch {
            val response = try {
                val authToken = requireNotNull(token) {
                    "authToken must not be null when calling onPropertyPickerSelect"
                }
                sessionRepo.getCurrentUserWithToken(authToken)
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            if (!response.isSuccessful || response.body() == null) {
                showError(ViewUtils.getErrorMessage(response))
                return@launch
            }
            val residentData = JSONObject(response.body()!!.string())
            // The token becomes the saved auth token only after the user fetch succeeds.
            AppPreferences.authToken = token
            Application.getInstance().updateSession(residentData)

            // Branding from the fetched user replaces the branding cleared when the picker opened;
            // without it, the branding stays cleared.
            if (residentData.has("branding")) {
                val branding: com.garberen.android.model.Branding = GsonProvider.gson.fromJson(
                        residentData.getString("branding"),
                        object : TypeToken<com.garberen.android.model.Branding?>(){}.type
                )
                this@AuthenticateViewModel.branding.setBranding(branding)
                this@AuthenticateViewModel.branding.saveBranding()
            } else {
                this@AuthenticateViewModel.branding.clearBranding()
            }

            state.postValue(LoginState(step = LoginState.Step.SIGNED_IN))
        }
    }

    /**
     * Opens the form for users the contact lookup did not find, offering the buildings from that
     * lookup.
     */
    fun showMoreInfoEntry() {
        state.postValue(LoginState(
                step = LoginState.Step.MORE_INFO_ENTRY,
                showInput = true,
                availableBuildings = residencies
        ))
    }

    fun onMoreInfoEntryNext(firstName: String, lastName: String, email: String, unitNumber: String, buildingId: String?, phoneNumber: String) {
        // The elvis operator binds tighter than the comparison, so this reads (size ?: 0) > 1. No
        // buildings gives 0 > 1, which is false; three buildings makes a building choice required.
        val hasMultipleBuildings = state.value?.availableBuildings?.size ?: 0 > 1
        if (firstName.isBlank() ||
                lastName.isBlank() ||
                email.isBlank() ||
                unitNumber.isBlank() ||
                (hasMultipleBuildings && buildingId == null) ||
                phoneNumber.isBlank()) {
            state.postValue(state.value?.copy(
                    showInput = false,
                    message = LoginState.Message.Invalid
            ))
            return
        }
        viewModelScope.launch {
            showLoading()
            val response = try {
                authRepo.lookupUser(
                        firstName = firstName,
                        lastName = lastName,
                        email = email,
                        unitNumber = unitNumber,
                        buildingId = buildingId,
                        phoneNumber = phoneNumber
                )
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // A valid user id goes to code entry, as after a contact lookup. Otherwise a valid
                // request id is saved in loginStore for the later code check and the not-found
                // step is shown. With neither, the body's own message is shown.
                if (body.hasValidUserId()) {
                    handleUserFound(body)
                } else if (body.hasValidUserRequestId()) {
                    loginStore.userRequestId = body.userRequestId
                    state.postValue(LoginState(
                            step = LoginState.Step.UNABLE_TO_FIND_USER,
                            showInput = true
                    ))
                } else {
                    showError(body.message)
                }
            } else {
                showError(ViewUtils.getErrorMessage(response))
            }
        }
    }

    /**
     * Follows the same residency split as onCodeEntryNext. Before signing in, it also applies and
     * saves the branding from the response, or clears it when the response has none.
     */
    fun onEmailSignIn(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            state.postValue(state.value?.copy(
                    showInput = false,
                    message = LoginState.Message.Invalid
            ))
            return
        }
        viewModelScope.launch {
            showLoading()
            val response = try {
                authRepo.createToken(email, password)
            } catch (e: IOException) {
                showError(null)
                return@launch
            }
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                showError(ViewUtils.getErrorMessage(response))
                return@launch
            }
            val result = JSONObject(body.string())
            if (hasResidencies(result)) {
                showPropertyPicker(result)
                return@launch
            }
            storeFirstResidency(result)
            Application.getInstance().updateSession(result)
            if (result.has("branding")) {
                val buildingBranding = GsonProvider.gson.fromJson(
                        result.getString("branding"),
                        com.garberen.android.model.Branding::class.java
                )
                this@AuthenticateViewModel.branding.setBranding(buildingBranding)
                this@AuthenticateViewModel.branding.saveBranding()
            } else {
                this@AuthenticateViewModel.branding.clearBranding()
            }
            state.postValue(LoginState(step = LoginState.Step.SIGNED_IN))
        }
    }

    /**
     * These getters read the lazies, so each client is fetched once per view model, on first use.
     */
    private val authRepo: AuthenticationApi
        get() = authRepositoryLazy.value

    private val sessionRepo: CurrentUserApi
        get() = sessionRepositoryLazy.value

    /**
     * getJSONArray throws JSONException when "residencies" is absent, so every sign-in response
     * reaching this check must carry the array. Only several residencies need the property
     * picker; one or none takes the single-residency path.
     */
    private fun hasResidencies(result: JSONObject): Boolean {
        val residenciesJson = result.getJSONArray("residencies")
        return residenciesJson.length() > 1
    }
}
