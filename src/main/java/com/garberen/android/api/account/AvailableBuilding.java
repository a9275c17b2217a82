/*
 * Gson-filled value type for one building listed in a user-lookup reply, holding an id and a name
 * read from JSON keys of the same names; equals, hashCode and toString use both fields, and either
 * may be null.
 */
package com.garberen.android.api.account;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class AvailableBuilding {

  public final String getId() {
    return this.id;
  }

  public final String getName() {
    return this.name;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof AvailableBuilding) {
        AvailableBuilding building = (AvailableBuilding)other;
        if (Intrinsics.areEqual(this.id, building.id) && Intrinsics.areEqual(this.name, building.name)) {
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
    int nameHash = 0;
    // The hash is 31 * hash(id) + hash(name), with a null field counting as 0, so it matches the
    // two-field equals.
    int result = (idValue != null ? idValue.hashCode() : 0) * 31;
    String nameValue = this.name;
    if (nameValue != null) {
      nameHash = nameValue.hashCode();
    }

    return result + nameHash;
  }

  @Override
  public String toString() {
    return "AvailableBuilding(id=" + this.id + ", name=" + this.name + ")";
  }

  @SerializedName(value = "id")
  private String id;
  @SerializedName(value = "name")
  private String name;
}
