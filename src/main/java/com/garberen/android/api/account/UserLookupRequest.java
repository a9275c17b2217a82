/*
 * Immutable JSON body for AuthenticationApi.lookupUser that wraps one non-null UserLookupDetails,
 * which Gson writes under the user key; equality and hashing are delegated to that details object.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.UserLookupDetails;

import kotlin.jvm.internal.Intrinsics;

public final class UserLookupRequest {

  public UserLookupRequest(UserLookupDetails userLookup) {
    Intrinsics.checkNotNullParameter(userLookup, "userLookup");
    this.userLookup = userLookup;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof UserLookupRequest) {
        UserLookupRequest request = (UserLookupRequest)other;
        if (Intrinsics.areEqual(this.userLookup, request.userLookup)) {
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
    UserLookupDetails details = this.userLookup;
    return details != null ? details.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "UserLookupRequest(userLookup=" + this.userLookup + ")";
  }

  /**
   * Because this field is a nested object, the request JSON has the form {"user": {...}}, and
   * UserLookupDetails decides the inner keys.
   */
  @SerializedName(value = "user")
  private final UserLookupDetails userLookup;
}
