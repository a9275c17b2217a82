/*
 * Keeps the home screen's state in a single LiveData and refreshes it from the current-user
 * endpoint. refreshUserData publishes a copy marking the load as started. It then fetches the user
 * in viewModelScope and publishes one outcome: the session ended on 401, an error message on other
 * failures, or the session, branding and user updated from the response.
 */
package com.garberen.android.ui.home.myunit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.account.CurrentUserApi
import com.garberen.android.util.Branding
import com.garberen.android.util.GsonProvider
import com.garberen.android.util.Logger
import com.garberen.android.util.ViewUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.IOException
import com.garberen.android.model.Branding as BuildingBranding

/**
 * The home screen's state: the signed-in resident as the backend has them now, loading, errors,
 * and whether the session has ended.
 */
class HomeViewModel(private val userApi: CurrentUserApi, private val branding: Branding) : ViewModel() {
    private val state = MutableLiveData(HomeViewState())

    val viewState: LiveData<HomeViewState>
        get() = state

    /** Loads the resident again; a token the backend no longer accepts ends the session. */
    fun refreshUserData() {
        val current = state.value!!
        // The copy arguments are positional. This call sets the first to true and clears the
        // error, keeping the user and the last flag, and every outcome below sets the first back
        // to false.
        state.value = current.copy(true, HomeViewState.HomeError.NoError.INSTANCE, current.user, false, current.shouldPromptShapeshifter)
        viewModelScope.launch {
            val next = state.value!!
            state.value = try {
                val response = userApi.getCurrentUser()
                val body = response.body()
                when {
                    // 401 is tested before isSuccessful, so it sets the session-ended flag and
                    // clears the last flag rather than showing an error.
                    response.code() == 401 -> next.copy(false, HomeViewState.HomeError.NoError.INSTANCE, next.user, true, false)
                    !response.isSuccessful || body == null -> next.copy(false,
                        HomeViewState.HomeError.MessageError(ViewUtils.getErrorMessage(response)), next.user, false, next.shouldPromptShapeshifter)
                    else -> {
                        // The stored auth token is added under token before the whole object goes
                        // to updateSession.
                        val session = JSONObject(body.string()).put("token", AppPreferences.authToken)
                        Application.getInstance().updateSession(session)
                        // Branding is applied and saved only when the response has a branding
                        // object.
                        session.optJSONObject("branding")?.let {
                            branding.setBranding(GsonProvider.gson.fromJson(it.toString(), BuildingBranding::class.java))
                            branding.saveBranding()
                        }
                        next.copy(false, HomeViewState.HomeError.NoError.INSTANCE, Application.getInstance().currentUser, false,
                            next.shouldPromptShapeshifter)
                    }
                }
            } catch (e: IOException) {
                // A network failure keeps the user already shown and reports the exception's
                // message.
                next.copy(false, HomeViewState.HomeError.MessageError(e.message), next.user, false, next.shouldPromptShapeshifter)
            }
        }
    }

    /** Tells the app's log which resident uses the app. */
    fun identifyUser(context: Context, userId: String) =
        Logger.log("Identified resident", extras = mapOf("user_id" to userId, "app" to context.packageName))

    /** This build is too old: sends the resident to the store listing and closes the screen. */
    fun checkForUpdate(activity: Activity) {
        // Opens the store listing for this app's own package, then finishes the activity. No
        // version is compared here.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        activity.finish()
    }
}
