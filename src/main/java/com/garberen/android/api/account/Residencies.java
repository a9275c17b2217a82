/*
 * Gson-filled value type for one residency of the user: its id, building name and id, status, unit
 * number, and account id and name, each read from a snake_case JSON key and each possibly null.
 * The class has only the implicit no-argument constructor and no setters, so field values are set
 * by Gson's reflection. Getters expose every field, and equals, hashCode and toString cover all
 * seven fields in the same order.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Residencies {

  public final String getAccountId() {
    return this.accountId;
  }

  public final String getAccountName() {
    return this.accountName;
  }

  public final String getBuildingId() {
    return this.buildingId;
  }

  public final String getBuildingName() {
    return this.buildingName;
  }

  public final String getId() {
    return this.id;
  }

  /**
   * The status is kept as the raw string sent in the JSON; this class gives no meaning to
   * particular values.
   */
  public final String getResidencyStatus() {
    return this.residencyStatus;
  }

  public final String getUnitNumber() {
    return this.unitNumber;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof Residencies) {
        Residencies residencies = (Residencies)other;
        // Compares all seven fields with null-aware equality, so two instances whose fields are
        // all null are equal.
        if (Intrinsics.areEqual(this.id, residencies.id) && Intrinsics.areEqual(this.buildingName, residencies.buildingName) && Intrinsics.areEqual(this.buildingId, residencies.buildingId) && Intrinsics.areEqual(this.residencyStatus, residencies.residencyStatus) && Intrinsics.areEqual(this.unitNumber, residencies.unitNumber) && Intrinsics.areEqual(this.accountId, residencies.accountId) && Intrinsics.areEqual(this.accountName, residencies.accountName)) {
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
    String idValue = this.id;
    int accountNameHash = 0;
    // A 31-multiplier fold over id, buildingName, buildingId, residencyStatus, unitNumber,
    // accountId and accountName in that order, with null counting as 0. Position sets a field's
    // weight: if every field but accountId is null, the result is 31 * hash(accountId).
    int result = (idValue != null ? idValue.hashCode() : 0) * 31;
    String value = this.buildingName;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.buildingId;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.residencyStatus;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.unitNumber;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.accountId;
    result = (result + (value != null ? value.hashCode() : 0)) * 31;
    value = this.accountName;
    if (value != null) {
      accountNameHash = value.hashCode();
    }

    return result + accountNameHash;
  }

  @Override
  public String toString() {
    return "Residencies(id=" + this.id + ", buildingName=" + this.buildingName + ", buildingId=" + this.buildingId + ", residencyStatus=" + this.residencyStatus + ", unitNumber=" + this.unitNumber + ", accountId=" + this.accountId + ", accountName=" + this.accountName + ")";
  }

  @SerializedName(value = "id")
  private String id;
  @SerializedName(value = "building_name")
  private String buildingName;
  @SerializedName(value = "building_id")
  private String buildingId;
  @SerializedName(value = "residency_status")
  private String residencyStatus;
  @SerializedName(value = "unit_number")
  private String unitNumber;
  @SerializedName(value = "account_id")
  private String accountId;
  @SerializedName(value = "account_name")
  private String accountName;
}
