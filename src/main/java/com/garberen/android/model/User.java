/*
 * Builds the signed-in resident from the backend's user JSON in one pass. org.json reads the plain
 * fields and the features array, while the nested cards and lists go through one and list, which
 * hand each part to the shared Gson from GsonProvider. Every field is fixed once the constructor
 * returns, except unreadMessageCount, which setUnreadMessageCount replaces. The features become a
 * set that hasFeature looks up.
 */
package com.garberen.android.model;

import com.garberen.android.data.MaintenanceRequest;
import com.garberen.android.data.PreMoveInChecklist;
import com.garberen.android.data.SessionData;
import com.garberen.android.util.GsonProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in resident, as the backend's "user" object describes them.
 */
public class User {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String unitNumber;
    private final String avatarUrl;
    private final String notificationPreference;
    private final String residencyState;
    private final String startDate;
    /**
     * A HashSet, so a name repeated in the features array is stored only once.
     */
    private final Set<String> features = new HashSet<>();
    private int unreadMessageCount;
    private final String clickpayRedirectUrl;
    private final PreMoveInChecklist preMoveInChecklist;
    private final SurveyCardData surveyCardData;
    private final LeaseRenewalOfferCardData leaseRenewalOfferCardData;
    private final SessionData moveInReport;
    private final RentCardData rentCardData;
    private final List<MaintenanceReview> maintenanceReviews;
    private final List<Visitor> visitors;
    private final List<AuthorizedEntrant> authorizedEntrants;
    private final List<UserReservation> reservations;
    private final List<UserRentable> userRentables;
    private final List<MaintenanceRequest> maintenanceRequests;
    private final List<Package> packages;
    private final List<Rsvp> rsvps;

    public User(JSONObject json) {
        // optString yields an empty string for a missing key, so these fields are never null. The
        // isNull checks below instead make avatar_url and start_date null, whether the key is
        // missing or holds a JSON null.
        id = json.optString("id");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        email = json.optString("email");
        phone = json.optString("phone");
        unitNumber = json.optString("unit_number");
        avatarUrl = json.isNull("avatar_url") ? null : json.optString("avatar_url");
        notificationPreference = json.optString("notification_preference");
        residencyState = json.optString("residency_state");
        startDate = json.isNull("start_date") ? null : json.optString("start_date");
        // optInt gives 0 when the key is missing or its value is not a number.
        unreadMessageCount = json.optInt("unread_message_count");
        clickpayRedirectUrl = json.optString("clickpay_redirect_url");
        // Each card is null when its key is missing or its value is not a JSON object.
        preMoveInChecklist = one(json, "pre_move_in_checklist", PreMoveInChecklist.class);
        surveyCardData = one(json, "survey_card", SurveyCardData.class);
        leaseRenewalOfferCardData = one(json, "lease_renewal_offer_card", LeaseRenewalOfferCardData.class);
        moveInReport = one(json, "move_in_report", SessionData.class);
        rentCardData = one(json, "rent_card", RentCardData.class);
        // Each list is empty, never null, when its key is missing or its value is not an array.
        maintenanceReviews = list(json, "maintenance_reviews", MaintenanceReview[].class);
        visitors = list(json, "visitors", Visitor[].class);
        authorizedEntrants = list(json, "authorized_entrants", AuthorizedEntrant[].class);
        reservations = list(json, "reservations", UserReservation[].class);
        userRentables = list(json, "user_rentables", UserRentable[].class);
        maintenanceRequests = list(json, "maintenance_requests", MaintenanceRequest[].class);
        packages = list(json, "packages", Package[].class);
        rsvps = list(json, "rsvps", Rsvp[].class);
        JSONArray featureNames = json.optJSONArray("features");
        // optString turns each element into text, so a non-string entry is stored as its text
        // form.
        for (int i = 0; featureNames != null && i < featureNames.length(); i++)
            features.add(featureNames.optString(i));
    }

    /**
     * Writes the org.json object back out as text and lets Gson parse that text into the requested
     * class, so the field mapping follows that class's SerializedName keys. A Gson parse error
     * propagates out of the User constructor.
     */
    private static <T> T one(JSONObject json, String key, Class<T> type) {
        JSONObject item = json.optJSONObject(key);
        return item == null ? null : GsonProvider.INSTANCE.getGson().fromJson(item.toString(), type);
    }

    private static <T> List<T> list(JSONObject json, String key, Class<T[]> type) {
        JSONArray items = json.optJSONArray(key);
        // Both branches return lists that reject add and remove: Collections.emptyList is
        // immutable, and Arrays.asList gives a fixed-size view of the parsed array.
        return items == null ? Collections.emptyList() : Arrays.asList(GsonProvider.INSTANCE.getGson().fromJson(items.toString(), type));
    }

    public String getClickpayRedirectUrl() {
        return clickpayRedirectUrl;
    }

    public PreMoveInChecklist getPreMoveInChecklist() {
        return preMoveInChecklist;
    }

    public SurveyCardData getSurveyCardData() {
        return surveyCardData;
    }

    public LeaseRenewalOfferCardData getLeaseRenewalOfferCardData() {
        return leaseRenewalOfferCardData;
    }

    public SessionData getMoveInReport() {
        return moveInReport;
    }

    public RentCardData getRentCardData() {
        return rentCardData;
    }

    public List<MaintenanceReview> getMaintenanceReviews() {
        return maintenanceReviews;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public List<AuthorizedEntrant> getAuthorizedEntrants() {
        return authorizedEntrants;
    }

    public List<UserReservation> getReservations() {
        return reservations;
    }

    public List<UserRentable> getUserRentables() {
        return userRentables;
    }

    public List<MaintenanceRequest> getMaintenanceRequests() {
        return maintenanceRequests;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public List<Rsvp> getRsvps() {
        return rsvps;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        // Joins the two names with a space and then trims, so a first name of "Ana" with an empty
        // last name gives "Ana", and two empty names give an empty string.
        return (firstName + " " + lastName).trim();
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** "push", "email" or "none". */
    public String getNotificationPreference() {
        return notificationPreference;
    }

    /** "future" for a resident who has not moved in yet. */
    public String getResidencyState() {
        return residencyState;
    }

    /** The day the resident moves in, in the backend's date format; null if unknown. */
    public String getStartDate() {
        return startDate;
    }

    public boolean hasFeature(String feature) {
        // Matches the whole feature name exactly and case-sensitively.
        return features.contains(feature);
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        // Accepts any value, with no range check.
        this.unreadMessageCount = unreadMessageCount;
    }
}
