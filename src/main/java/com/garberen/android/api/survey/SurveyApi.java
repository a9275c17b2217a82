/*
 * Retrofit endpoints for a user survey: fetching a survey, reading a user survey's stored answers,
 * and posting answers in either of two body shapes to the same path. The methods return Retrofit
 * Call objects, so callers run them with execute or enqueue instead of suspending. There is no
 * static getInstance here; callers use FACTORY.getApi(), which builds a new proxy from ApiClient's
 * Retrofit each time. The nested SurveyResponse holds the fetched survey and its success flag.
 */
package com.garberen.android.api.survey;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.api.ApiClient;
import com.garberen.android.model.SubmittedSurveyAnswer;
import com.garberen.android.model.Survey;
import com.garberen.android.model.SurveyAnswerRequest;
import com.garberen.android.model.SurveyAnswersPayload;
import com.garberen.android.model.UserSurveyAnswer;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SurveyApi {

  SurveyApiFactory FACTORY = SurveyApiFactory.INSTANCE;

  /**
   * The parameter is named user_survey_id but fills the surveys/{id} path, while the other three
   * methods use user_surveys/{id}.
   */
  @GET("surveys/{id}")
  Call<SurveyResponse> fetchSurvey(@Path("id") String user_survey_id);

  @POST("user_surveys/{id}/answers")
  Call<ArrayList<SubmittedSurveyAnswer>> submitAnswers(@Path("id") String user_survey_id, @Body SurveyAnswerRequest data);

  @GET("user_surveys/{id}/answers")
  Call<ArrayList<UserSurveyAnswer>> getAnswers(@Path("id") String user_survey_id);

  /**
   * Same endpoint as submitAnswers; only the serialized body type differs, SurveyAnswersPayload
   * here instead of SurveyAnswerRequest.
   */
  @POST("user_surveys/{id}/answers")
  Call<ArrayList<SubmittedSurveyAnswer>> submitAnswersAlt(@Path("id") String user_survey_id, @Body SurveyAnswersPayload data);

  final class SurveyResponse {

    @SerializedName("survey")
    private Survey survey;
    @SerializedName("success")
    private boolean success;

    /**
     * success has no getter, so callers see only the survey, which is null if the reply had no
     * survey key.
     */
    public final Survey getSurvey() {
      return this.survey;
    }

    @Override
    public boolean equals(Object other) {
      // Same logic as the other equals methods written the other way round: the same reference, or
      // a SurveyResponse with matching success and survey, gives true; another type or any
      // mismatch gives false.
      if (this != other) {
        if (other instanceof SurveyApi.SurveyResponse) {
          SurveyApi.SurveyResponse response = (SurveyApi.SurveyResponse)other;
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
      int successHash = (this.success ? 1 : 0);
      int result = successHash * 31;
      Survey currentSurvey = this.survey;
      return (result) + (currentSurvey != null ? currentSurvey.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "SurveyResponse(success=" + this.success + ", survey=" + this.survey + ")";
    }
  }

  final class SurveyApiFactory {

    static final SurveyApiFactory INSTANCE = new SurveyApiFactory();

    private SurveyApiFactory() {
      super();
    }

    public final SurveyApi getApi() {
      return ApiClient.retrofit().create(SurveyApi.class);
    }
  }
}
