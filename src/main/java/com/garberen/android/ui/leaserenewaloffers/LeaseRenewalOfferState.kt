/*
 * The states a lease renewal offer screen can be in, from loading through the offer to the
 * outcomes of an answer.
 */
package com.garberen.android.ui.leaserenewaloffers

import com.garberen.android.model.LeaseRenewalOffer

sealed class LeaseRenewalOfferState {
    object LoadingState : LeaseRenewalOfferState()
    /** The offer, greeting the resident by [name]. */
    data class LoadedState(val name: String, val offer: LeaseRenewalOffer) : LeaseRenewalOfferState()
    data class AcknowledgedState(val message: String?) : LeaseRenewalOfferState()
    /**
     * Used after an accept whose reply carries a survey id.
     */
    data class NavigateToSurveyState(val surveyId: String) : LeaseRenewalOfferState()
    data class ShowMessageState(val message: String?) : LeaseRenewalOfferState()
}
