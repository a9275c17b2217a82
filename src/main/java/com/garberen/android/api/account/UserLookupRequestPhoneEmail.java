/*
 * Immutable JSON body for AuthenticationApi.lookupByContactInfo, holding one contact string that
 * is sent as contact_info. The constructor rejects null, but nothing here checks whether the
 * string is a phone number, an email address or empty; equality and hashing use only this string.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UserLookupRequestPhoneEmail {

  public UserLookupRequestPhoneEmail(String contactInfo) {
    Intrinsics.checkNotNullParameter(contactInfo, "contactInfo");
    this.contactInfo = contactInfo;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof UserLookupRequestPhoneEmail) {
        UserLookupRequestPhoneEmail request = (UserLookupRequestPhoneEmail) other;
        if (Intrinsics.areEqual(this.contactInfo, request.contactInfo)) {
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
    String contactValue = this.contactInfo;
    return contactValue != null ? contactValue.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "UserLookupRequestPhoneEmail(contactInfo=" + this.contactInfo + ")";
  }

  /**
   * The same single field carries either kind of contact; the server, not this class, has to tell
   * which kind it is.
   */
  @SerializedName(value = "contact_info")
  private final String contactInfo;
}
