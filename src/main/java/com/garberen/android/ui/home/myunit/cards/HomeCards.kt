/*
 * Builds the home screen's cards into a given LinearLayout. Every card object except
 * MaintenanceReviewCard goes through HomeCard.render. That method inflates the shared card layout,
 * fills in the title, the rows and an optional action button, then appends the card and returns
 * it. The card objects only map their data to row text and click handlers.
 */
package com.garberen.android.ui.home.myunit.cards

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.garberen.android.data.MaintenanceRequest
import com.garberen.android.data.PreMoveInChecklist
import com.garberen.android.data.SessionData
import com.garberen.android.model.AuthorizedEntrant
import com.garberen.android.model.LeaseRenewalOfferCardData
import com.garberen.android.model.MaintenanceReview
import com.garberen.android.model.Package
import com.garberen.android.model.RentCardData
import com.garberen.android.model.Rsvp
import com.garberen.android.model.SurveyCardData
import com.garberen.android.model.UserRentable
import com.garberen.android.model.UserReservation
import com.garberen.android.model.Visitor
import com.garberen.android.ui.events.EventsActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.pollackshorescontainer.R

/** A plain home card: a title, a row per item (or a line saying there are none) and an action. */
internal object HomeCard {
    /**
     * Each row pairs its text with an optional click handler, and rows with a null handler are
     * plain text. The empty text is used only when rows is empty. The action button is shown only
     * when action is non-null and otherwise keeps the visibility the layout gives it.
     */
    fun render(layout: LinearLayout, title: String, rows: List<Pair<String, (() -> Unit)?>>, empty: String? = null,
               action: String? = null, onAction: () -> Unit = {}): View {
        val card = LayoutInflater.from(layout.context).inflate(R.layout.card_home, layout, false)
        card.findViewById<TextView>(R.id.homeCardTitle).text = title
        val rowsLayout = card.findViewById<LinearLayout>(R.id.homeCardRows)
        (if (rows.isEmpty() && empty != null) listOf(empty to null) else rows).forEach { (text, onClick) ->
            rowsLayout.addView(TextView(layout.context).apply {
                this.text = text
                // The vertical padding is 16 raw pixels, since setPadding takes pixels, not dp.
                setPadding(0, 16, 0, 16)
                onClick?.let { click -> setOnClickListener { click() } }
            })
        }
        if (action != null) card.findViewById<Button>(R.id.homeCardAction).apply {
            visibility = View.VISIBLE
            text = action
            setOnClickListener { onAction() }
        }
        // The card is appended to the end of the layout, so cards appear in the order their render
        // calls run.
        layout.addView(card)
        return card
    }
}

object NativePaymentsCard {
    fun render(layout: LinearLayout, onPayClick: () -> Unit) =
        HomeCard.render(layout, "Payments", listOf("Pay rent and fees in the app." to null), action = "Pay", onAction = onPayClick)
}

object PreMoveInChecklistCard {
    /**
     * There are no rows and no empty text, so the card shows only the checklist title and a
     * Dismiss button.
     */
    fun render(checklist: PreMoveInChecklist, layout: LinearLayout, onDismissClick: () -> Unit) =
        HomeCard.render(layout, checklist.title, emptyList(), action = "Dismiss", onAction = onDismissClick)
}

object SurveyCard {
    /**
     * The trailing lambda is onAction, so Start passes the survey's id to the callback.
     */
    fun render(survey: SurveyCardData, layout: LinearLayout, onStartClick: (String) -> Unit) =
        HomeCard.render(layout, survey.title, emptyList(), action = "Start") { onStartClick(survey.id) }
}

object LeaseRenewalOfferCard {
    fun render(offer: LeaseRenewalOfferCardData, layout: LinearLayout, onOfferClick: (String) -> Unit) =
        HomeCard.render(layout, "Lease renewal", listOf(offer.dueByDate to null), action = "View offer") { onOfferClick(offer.id) }
}

object MoveInReportCard {
    /**
     * A single row reads Submitted once the report is submitted and In progress before that.
     */
    fun render(report: SessionData, layout: LinearLayout, onOpenClick: () -> Unit) = HomeCard.render(layout, report.title,
        listOf((if (report.isSubmitted) "Submitted" else "In progress") to null), action = "Open", onAction = onOpenClick)
}

/** The review of a finished maintenance request; the home screen reads its rating and comment back. */
object MaintenanceReviewCard {
    fun render(review: MaintenanceReview, layout: LinearLayout) {
        val card = LayoutInflater.from(layout.context).inflate(R.layout.card_maintenance_review, layout, false)
        // The tag keeps the request's history id with the card, so code reading the card later
        // knows which request the review is for.
        card.findViewById<View>(R.id.maintenanceReviewIdHolder).tag = review.historyId
        card.findViewById<TextView>(R.id.maintenanceReviewCardDescription).text = review.description
        layout.addView(card)
    }
}

object RentCard {
    /**
     * Without the payments button the action is null, so no button is shown and onPayClick is
     * never used.
     */
    fun render(rent: RentCardData, layout: LinearLayout, showPaymentsButton: Boolean, onPayClick: () -> Unit) =
        HomeCard.render(layout, "Rent", listOf("${rent.amountDue} due ${rent.dueDate}" to null),
            action = if (showPaymentsButton) "Pay" else null, onAction = onPayClick)
}

object VisitorsCard {
    /**
     * With no visitors, the card shows the single unclickable line No visitors expected.
     */
    fun render(visitors: List<Visitor>, layout: LinearLayout, onAddClick: () -> Unit) = HomeCard.render(layout, "Visitors",
        visitors.map { "${it.name}, ${it.date}" to null }, "No visitors expected.", "Add visitor", onAddClick)
}

object AuthorizedEntrantsCard {
    fun render(entrants: List<AuthorizedEntrant>, layout: LinearLayout, onAddClick: () -> Unit) = HomeCard.render(layout,
        "Authorized entrants", entrants.map { it.name to null }, "No one else may enter.", "Add entrant", onAddClick)
}

object ReservationsCard {
    /**
     * Reservation rows come before rentable rows. Two reservations and one rentable give three
     * rows, and the empty line appears only when both lists are empty.
     */
    fun render(reservations: List<UserReservation>, rentables: List<UserRentable>, layout: LinearLayout, onAddClick: () -> Unit) =
        HomeCard.render(layout, "Reservations", reservations.map { "${it.spaceName}, ${it.dateText}" to null } +
                rentables.map { it.name to null }, "No reservations.", "Reserve", onAddClick)
}

object MaintenanceRequestsCard {
    /**
     * Each row is clickable and passes its request to onRequestClick, while the New request button
     * goes to onAddClick.
     */
    fun render(requests: List<MaintenanceRequest>, layout: LinearLayout, onAddClick: () -> Unit,
               onRequestClick: (MaintenanceRequest) -> Unit) = HomeCard.render(layout, "Maintenance",
        requests.map { request -> "${request.description} (${request.status})" to { onRequestClick(request) } },
        "No open requests.", "New request", onAddClick)
}

/** Each package checks out with the resident's signature, which goes to the listener. */
object PackagesCard {
    /**
     * No action text is given, so this card has rows only. Each row opens the signature dialog for
     * its package, which needs the layout's context to be a FragmentActivity.
     */
    fun render(packages: List<Package>, layout: LinearLayout, listener: SignAndSubmitDialogFragment.Listener) =
        HomeCard.render(layout, "Packages", packages.map { item ->
            "${item.description}, arrived ${item.arrivedAt}" to {
                // On the back stack, so the back press after a checkout closes the dialog.
                SignAndSubmitDialogFragment.newInstance(item.id).also { it.listener = listener }.show((layout.context as FragmentActivity)
                    .supportFragmentManager.beginTransaction().addToBackStack(null), SignAndSubmitDialogFragment.TAG)
            }
        }, "No packages waiting.")
}

/** The events the resident is going to; each opens its calendar. */
object EventsCard {
    fun render(rsvps: List<Rsvp>, layout: LinearLayout) = HomeCard.render(layout, "Events", rsvps.map { rsvp ->
        "${rsvp.title}, ${rsvp.dateText}" to {
            // Opens the events screen for the calendar the RSVP belongs to, using the layout's
            // context.
            layout.context.startActivity(EventsActivity.Companion.createIntent(layout.context, rsvp.eventCalendarId))
        }
    }, "No RSVPs yet.")
}
