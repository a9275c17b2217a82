package com.garberen.android.api.account;

import com.garberen.android.model.UserLookupDetails;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Helpers that wrap plain arguments into the request bodies AuthenticationApi expects. Each
 * returns the call's suspend result unchanged.
 */
public final class AuthRequestsKt {

  /**
   * The argument order is password, then username, which matches the OktaRegisterRequest
   * constructor.
   */
  public static final Object createOktaAccount(AuthenticationApi api, String password, String username, Continuation<? super Response<ResponseBody>> continuation) {
    return api.createOktaAccount(new OktaRegisterRequest(password, username), continuation);
  }

  public static final Object lookupByContactInfo(AuthenticationApi api, String contactInfo, Continuation<? super Response<UserLookupResponse>> continuation) {
    return api.lookupByContactInfo(new UserLookupRequestPhoneEmail(contactInfo), continuation);
  }

  /**
   * All six fields are nested inside a "user" object by UserLookupRequest.
   */
  public static final Object lookupUser(AuthenticationApi api, String account_number, String last_name, String ssn, String phone, String email, String org_id, Continuation<? super Response<UserLookupResponse>> continuation) {
    UserLookupDetails userLookup = new UserLookupDetails(account_number, last_name, ssn, phone, email, org_id);
    return api.lookupUser(new UserLookupRequest(userLookup), continuation);
  }

  /**
   * The payments and Okta link helpers build the same LinkAccountRequest and differ only in
   * endpoint.
   */
  public static final Object linkPaymentsAccount(AuthenticationApi api, String token, Continuation<? super Response<ResponseBody>> continuation) {
    return api.linkPaymentsAccount(new LinkAccountRequest(token), continuation);
  }

  public static final Object linkOktaAccount(AuthenticationApi api, String token, Continuation<? super Response<ResponseBody>> continuation) {
    return api.linkOktaAccount(new LinkAccountRequest(token), continuation);
  }

  public static final Object changeOktaPassword(AuthenticationApi api, String password, String username, Continuation<? super Response<ResponseBody>> continuation) {
    return api.changeOktaPassword(new OktaRegisterRequest(password, username), continuation);
  }

  /**
   * Only activationCode is null-checked by the body's constructor. userId and userRequestId may be
   * null.
   */
  public static final Object checkActivationPin(AuthenticationApi api, String activationCode, String userId, String userRequestId, boolean hasAcceptedTerms, Continuation<? super Response<ResponseBody>> continuation) {
    return api.checkActivationPin(new CheckActivationCodeRequestBody(activationCode, userId, userRequestId, hasAcceptedTerms), continuation);
  }
}
