/*
 * Declares the Retrofit endpoints for the account sign-up and sign-in flow: looking a user up by
 * contact info or by details, checking an activation pin, creating and linking accounts, changing
 * a password and requesting a token. Each method is a Kotlin suspend function seen from Java, so
 * it takes a trailing Continuation and returns Object. Callers get an implementation through
 * getInstance, which asks the nested factory's single INSTANCE to build a new proxy from the
 * shared ApiClient Retrofit each time it is called.
 */
package com.garberen.android.api.account;

import com.garberen.android.api.ApiClient;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AuthenticationApi {

  AuthenticationApiFactory FACTORY = AuthenticationApiFactory.INSTANCE;

  /**
   * Builds a new proxy on every call rather than caching one, so callers that want to reuse an
   * instance must hold it themselves.
   */
  static AuthenticationApi getInstance() {
    return FACTORY.getApi();
  }

  @POST("user_lookup/by_contact_info")
  Object lookupByContactInfo(@Body UserLookupRequestPhoneEmail data, Continuation<? super Response<UserLookupResponse>> continuation);

  @POST("user_lookup/check_activation_pin")
  Object checkActivationPin(@Body CheckActivationCodeRequestBody data, Continuation<? super Response<ResponseBody>> continuation);

  @POST("create_okta_account")
  Object createOktaAccount(@Body OktaRegisterRequest data, Continuation<? super Response<ResponseBody>> continuation);

  @POST("link_payments_account")
  Object linkPaymentsAccount(@Body LinkAccountRequest data, Continuation<? super Response<ResponseBody>> continuation);

  @POST("link_okta_account")
  Object linkOktaAccount(@Body LinkAccountRequest data, Continuation<? super Response<ResponseBody>> continuation);

  @POST("change_okta_password")
  Object changeOktaPassword(@Body OktaRegisterRequest data, Continuation<? super Response<ResponseBody>> continuation);

  /**
   * Unlike the other endpoints here, this one is form-encoded: email and password go as form
   * fields of the POST body, not as a JSON object.
   */
  @FormUrlEncoded
  @POST("tokens")
  Object createToken(@Field("email") String email, @Field("password") String password, Continuation<? super Response<ResponseBody>> continuation);

  @POST("user_lookup/lookup")
  Object lookupUser(@Body UserLookupRequest data, Continuation<? super Response<UserLookupResponse>> continuation);

  final class AuthenticationApiFactory {

    static final AuthenticationApiFactory INSTANCE = new AuthenticationApiFactory();

    private AuthenticationApiFactory() {
      super();
    }

    public final AuthenticationApi getApi() {
      Object api = ApiClient.retrofit().create(AuthenticationApi.class);
      // Retrofit's create has no nullness annotation, so this Kotlin check throws at once if it
      // ever returned null, rather than letting a caller fail later.
      Intrinsics.checkNotNullExpressionValue(api, "Api.retrofit().create(Au…nticationApi::class.java)");
      return (AuthenticationApi)api;
    }
  }
}
