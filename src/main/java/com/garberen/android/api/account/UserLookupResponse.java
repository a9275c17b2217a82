/*
 * Gson-filled reply to both user-lookup calls in AuthenticationApi: a success flag, a user id and
 * a user request id, branding, a message and a list of available buildings. The two hasValid
 * checks need both success and a non-empty id, while the plain getters return the stored values,
 * including null ones. If the reply has no success key, the flag stays false and both checks
 * report no valid id.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;
import com.garberen.android.model.Branding;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserLookupResponse {

  /**
   * Returns null when the reply has no available_buildings key, because Gson leaves the field
   * unset rather than supplying an empty list.
   */
  public final List<AvailableBuilding> getAvailableBuildings() {
    return this.availableBuildings;
  }

  public final Branding getBranding() {
    return this.branding;
  }

  public final String getMessage() {
    return this.message;
  }

  public final boolean getSuccess() {
    return this.success;
  }

  public final String getUserId() {
    return this.userId;
  }

  public final String getUserRequestId() {
    return this.userRequestId;
  }

  // True only when the lookup succeeded and returned a non-empty user id.
  public final boolean hasValidUserId() {
    // The labeled block sets missing to false only when success holds and the id has a length
    // above zero; every other path falls through to true. For example, success true with userId ""
    // gives missing true, so the method returns false.
    boolean missing;
    check: {
      if (this.success) {
        CharSequence id = this.userId;
        if (id != null && id.length() != 0) {
          missing = false;
          break check;
        }
      }

      missing = true;
    }

    // missing ^ true is simply the negation of missing.
    return missing ^ true;
  }

  // True only when the lookup succeeded and returned a non-empty user request id.
  public final boolean hasValidUserRequestId() {
    // Uses the same flow as hasValidUserId, applied to userRequestId. A reply can therefore have a
    // valid user id and an invalid request id, or the reverse.
    boolean missing;
    check: {
      if (this.success) {
        CharSequence requestId = this.userRequestId;
        if (requestId != null && requestId.length() != 0) {
          missing = false;
          break check;
        }
      }

      missing = true;
    }

    return missing ^ true;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof UserLookupResponse) {
        UserLookupResponse response = (UserLookupResponse) other;
        if (this.success == response.success && Intrinsics.areEqual(this.userId, response.userId) && Intrinsics.areEqual(this.userRequestId, response.userRequestId) && Intrinsics.areEqual(this.branding, response.branding) && Intrinsics.areEqual(this.message, response.message) && Intrinsics.areEqual(this.availableBuildings, response.availableBuildings)) {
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
    // The fold starts from the flag as 1 or 0, then adds userId, userRequestId, branding, message
    // and availableBuildings in that order; the list's hash comes from each AvailableBuilding's
    // hashCode.
    int successHash = (this.success ? 1 : 0);
    int result = successHash * 31;
    String value = this.userId;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.userRequestId;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    Branding brandingValue = this.branding;
    result = (result + (brandingValue != null ? brandingValue.hashCode() : 0)) * 31;
    value = this.message;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    List<AvailableBuilding> buildings = this.availableBuildings;
    return (result) + (buildings != null ? buildings.hashCode() : 0);
  }

  @Override
  public String toString() {
    // In this text the branding field is labelled buildingBranding, which is neither its field
    // name nor its JSON key.
    return "UserLookupResponse(success=" + this.success + ", userId=" + this.userId + ", userRequestId=" + this.userRequestId + ", buildingBranding=" + this.branding + ", message=" + this.message + ", availableBuildings=" + this.availableBuildings + ")";
  }

  @SerializedName(value = "success")
  private boolean success;
  @SerializedName(value = "user_id")
  private String userId;
  @SerializedName(value = "user_request_id")
  private String userRequestId;
  @SerializedName(value = "branding")
  private Branding branding;
  @SerializedName(value = "message")
  private String message;
  @SerializedName(value = "available_buildings")
  private List<AvailableBuilding> availableBuildings;
}
