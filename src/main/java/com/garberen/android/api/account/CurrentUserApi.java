/*
 * Retrofit endpoints for reading the signed-in user and a building's latest terms, all written as
 * suspend functions seen from Java. getInstance goes through the factory singleton, which builds a
 * new proxy from ApiClient's Retrofit on each call.
 */
package com.garberen.android.api.account;

import com.garberen.android.api.ApiClient;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface CurrentUserApi {

  CurrentUserApiFactory FACTORY = CurrentUserApiFactory.INSTANCE;

  static CurrentUserApi getInstance() {
    return FACTORY.getApi();
  }

  /**
   * This is the same path as getCurrentUser, but the caller's token is sent in the
   * X-Mobile-Doorman-Token header for this one request.
   */
  @GET("users/current")
  Object getCurrentUserWithToken(@Header("X-Mobile-Doorman-Token") String token, Continuation<? super Response<ResponseBody>> continuation);

  @GET("users/current")
  Object getCurrentUser(Continuation<? super Response<ResponseBody>> continuation);

  /**
   * The leading slash makes Retrofit resolve this path against the host root, so any path in the
   * base URL is dropped, unlike the relative users/current.
   */
  @GET("/api/terms-and-conditions/latest/{id}")
  Object getTermsAndConditions(@Path("id") String buildingId, Continuation<? super Response<ResponseBody>> continuation);

  final class CurrentUserApiFactory {

    static final CurrentUserApiFactory INSTANCE = new CurrentUserApiFactory();

    private CurrentUserApiFactory() {
      super();
    }

    public final CurrentUserApi getApi() {
      return ApiClient.retrofit().create(CurrentUserApi.class);
    }
  }
}
