/*
 * Immutable JSON body sent by AuthenticationApi.checkActivationPin, carrying the pin the user
 * entered, the user id, the user request id and a terms-acceptance flag under snake_case keys.
 * Only the pin is checked for null at construction; the two ids are stored as given.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class CheckActivationCodeRequestBody {

  public CheckActivationCodeRequestBody(String activationCode, String userId, String userRequestId, boolean hasAcceptedTerms) {
    // A null pin throws here before any field is set, so an instance never holds a null pin;
    // userId and userRequestId are not checked.
    Intrinsics.checkNotNullParameter(activationCode, "activationCode");

    this.activationCode = activationCode;
    this.userId = userId;
    this.userRequestId = userRequestId;
    this.hasAcceptedTerms = hasAcceptedTerms;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof CheckActivationCodeRequestBody) {
        CheckActivationCodeRequestBody body = (CheckActivationCodeRequestBody)other;
        if (Intrinsics.areEqual(this.activationCode, body.activationCode) && Intrinsics.areEqual(this.userId, body.userId) && Intrinsics.areEqual(this.userRequestId, body.userRequestId) && this.hasAcceptedTerms == body.hasAcceptedTerms) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    String codeValue = this.activationCode;
    int requestIdHash = 0;
    // Folds the fields left to right as ((h(code)*31 + h(userId))*31 + h(requestId))*31 + (1 or 0
    // for the flag), with null strings counting as 0; for example, all strings null with the flag
    // true gives 1.
    int result = (codeValue != null ? codeValue.hashCode() : 0) * 31;
    String value = this.userId;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.userRequestId;
    if (value != null) {
      requestIdHash = value.hashCode();
    }

    return (result + requestIdHash) * 31 + (this.hasAcceptedTerms ? 1 : 0);
  }

  @Override
  public String toString() {
    return "CheckActivationCodeRequestBody(activationCode=" + this.activationCode + ", userId=" + this.userId + ", userRequestId=" + this.userRequestId + ", hasAcceptedTerms=" + this.hasAcceptedTerms + ")";
  }

  /**
   * The field is named activationCode in Java but is written as activation_pin in the JSON.
   */
  @SerializedName(value = "activation_pin")
  private final String activationCode;
  @SerializedName(value = "user_id")
  private final String userId;
  @SerializedName(value = "user_request_id")
  private final String userRequestId;
  @SerializedName(value = "has_accepted_terms")
  private final boolean hasAcceptedTerms;
}
