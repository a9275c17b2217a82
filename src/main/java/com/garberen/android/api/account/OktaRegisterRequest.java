/*
 * Immutable JSON body with a password and a username, sent by AuthenticationApi for both
 * createOktaAccount and changeOktaPassword. Both values are checked for null at construction, so
 * neither field is ever null in a constructed instance.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class OktaRegisterRequest {

  /**
   * The password comes first in the argument list and the username second; swapping the arguments
   * still compiles because both are String.
   */
  public OktaRegisterRequest(String password, String username) {
    Intrinsics.checkNotNullParameter(password, "password");
    Intrinsics.checkNotNullParameter(username, "username");

    this.password = password;
    this.username = username;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof OktaRegisterRequest) {
        OktaRegisterRequest request = (OktaRegisterRequest)other;
        if (Intrinsics.areEqual(this.password, request.password) && Intrinsics.areEqual(this.username, request.username)) {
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
    String passwordValue = this.password;
    int usernameHash = 0;
    // The hash is 31 * hash(password) + hash(username), so the same two strings in swapped fields
    // usually hash differently, which matches equals treating them as different.
    int result = (passwordValue != null ? passwordValue.hashCode() : 0) * 31;
    String usernameValue = this.username;
    if (usernameValue != null) {
      usernameHash = usernameValue.hashCode();
    }

    return result + usernameHash;
  }

  @Override
  public String toString() {
    return "OktaRegisterRequest(password=" + this.password + ", username=" + this.username + ")";
  }

  @SerializedName(value = "password")
  private final String password;
  @SerializedName(value = "username")
  private final String username;
}
