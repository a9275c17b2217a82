/*
 * Retrofit endpoints for fetching a survey's detail and submitting a completed survey, each
 * returning a Call that the caller runs. fetchSurvey uses the same surveys/{id} path as
 * SurveyApi.fetchSurvey, but parses the reply into SurveyDetailResponse, whose survey is a
 * SurveyDetail. Each FACTORY.getApi() call builds a new proxy from ApiClient's Retrofit.
 */
package com.garberen.android.api.survey;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.api.ApiClient;
import com.garberen.android.api.SurveySubmitResponse;
import com.garberen.android.model.SurveyDetail;
import com.garberen.android.model.SurveySubmission;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SurveyDetailApi {

  SurveyDetailApiFactory FACTORY = SurveyDetailApiFactory.INSTANCE;

  @GET("surveys/{id}")
  Call<SurveyDetailApi.SurveyDetailResponse> fetchSurvey(@Path("id") String surveyId);

  /**
   * Posts the SurveySubmission as the JSON body to surveys/{id}/submit and parses the reply as
   * SurveySubmitResponse.
   */
  @POST("surveys/{id}/submit")
  Call<SurveySubmitResponse> submitSurvey(@Path("id") String surveyId, @Body SurveySubmission submission);

  final class SurveyDetailResponse {

    @SerializedName("survey")
    private SurveyDetail survey;
    @SerializedName("success")
    private boolean success;

    /**
     * As in SurveyApi.SurveyResponse, success has no getter, so only the possibly null survey is
     * visible to callers.
     */
    public final SurveyDetail getSurvey() {
      return this.survey;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof SurveyDetailApi.SurveyDetailResponse) {
          SurveyDetailApi.SurveyDetailResponse response = (SurveyDetailApi.SurveyDetailResponse)other;
          if (this.success != response.success || !Intrinsics.areEqual(this.survey, response.survey)) {
            return false;
          }
        } else {
          return false;
        }
      }

      return true;
    }

    @Override
    public int hashCode() {
      // The hash is 31 * (1 or 0 for success) + hash(survey), with a null survey counting as 0,
      // which is consistent with equals.
      int successHash = (this.success ? 1 : 0);
      int result = successHash * 31;
      SurveyDetail currentSurvey = this.survey;
      return (result) + (currentSurvey != null ? currentSurvey.hashCode() : 0);
    }

    @Override
    public String toString() {
      // The text starts with SurveyResponse rather than this class's name, so its output looks the
      // same as SurveyApi.SurveyResponse's.
      return "SurveyResponse(success=" + this.success + ", survey=" + this.survey + ")";
    }
  }

  final class SurveyDetailApiFactory {

    static final SurveyDetailApiFactory INSTANCE = new SurveyDetailApiFactory();

    private SurveyDetailApiFactory() {
      super();
    }

    public final SurveyDetailApi getApi() {
      return ApiClient.retrofit().create(SurveyDetailApi.class);
    }
  }
}
