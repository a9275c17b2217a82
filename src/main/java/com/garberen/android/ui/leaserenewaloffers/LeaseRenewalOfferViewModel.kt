/*
 * Drives the offer screen. load publishes loading to state and then either the offer or a message.
 * Accept and decline share one sending path that toggles loading and reports failures through
 * message, which leaves state as it was.
 */
package com.garberen.android.ui.leaserenewaloffers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.Application
import com.garberen.android.api.ApiClient
import com.garberen.android.model.LeaseRenewalOfferReply
import com.garberen.android.util.SingleEventLiveData
import com.garberen.android.util.apiCallback
import retrofit2.Call

/**
 * Loads one lease renewal offer and sends the resident's answer to it.
 */
class LeaseRenewalOfferViewModel : ViewModel() {

    val state = MutableLiveData<LeaseRenewalOfferState>()
    /** True while an answer is being sent. */
    val loading = MutableLiveData<Boolean>()
    /** A failure to show while the screen stays. */
    val message = SingleEventLiveData<String>()

    private val api by lazy { ApiClient.retrofit().create(LeaseRenewalOfferApi::class.java) }
    /**
     * Set by load, so accepting or declining before load throws because the property is still
     * uninitialised.
     */
    private lateinit var offerId: String

    fun load(id: String) {
        offerId = id
        state.value = LeaseRenewalOfferState.LoadingState
        // A failed fetch replaces the screen with a message, and getValue throws if the map lacks
        // the key.
        api.getOffer(id).enqueue(apiCallback({ state.value = LeaseRenewalOfferState.ShowMessageState(it) }) { body ->
            state.value = LeaseRenewalOfferState.LoadedState(
                Application.getInstance().currentUser?.firstName.orEmpty(), body.getValue("lease_renewal_offer"))
        })
    }

    /**
     * A reply with a survey id leads to the survey; otherwise it leads to an acknowledgement with
     * the reply's message.
     */
    fun acceptRenewal(optionId: String) = answer(api.accept(offerId, mapOf("option_id" to optionId))) { reply ->
        state.value = reply.surveyId?.let { LeaseRenewalOfferState.NavigateToSurveyState(it) }
            ?: LeaseRenewalOfferState.AcknowledgedState(reply.message)
    }

    fun declineRenewal() = answer(api.decline(offerId)) { reply ->
        state.value = LeaseRenewalOfferState.ShowMessageState(reply.message)
    }

    private fun answer(call: Call<LeaseRenewalOfferReply>, onReply: (LeaseRenewalOfferReply) -> Unit) {
        loading.value = true
        // loading is cleared on both outcomes before anything else reacts.
        call.enqueue(apiCallback({ loading.value = false; message.value = it }) { loading.value = false; onReply(it) })
    }
}
