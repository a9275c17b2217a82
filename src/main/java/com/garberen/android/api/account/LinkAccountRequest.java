/*
 * Immutable JSON body holding a single token under the key token, sent by both
 * AuthenticationApi.linkPaymentsAccount and linkOktaAccount; equality and hashing depend on the
 * token alone.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LinkAccountRequest {

  public LinkAccountRequest(String token) {
    // A null token throws before the field is set, so a built request never carries a null token.
    Intrinsics.checkNotNullParameter(token, "token");
    this.token = token;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof LinkAccountRequest) {
        LinkAccountRequest request = (LinkAccountRequest)other;
        if (Intrinsics.areEqual(this.token, request.token)) {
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
    String tokenValue = this.token;
    return tokenValue != null ? tokenValue.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "LinkAccountRequest(token=" + this.token + ")";
  }

  @SerializedName(value = "token")
  private final String token;
}
