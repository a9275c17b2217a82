/*
 * Shows the title of the move-in report session saved on the application instance, with a summary
 * sentence built from its rooms.
 */
package com.garberen.android.ui.moveinreport.summary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R

/** The summary of the saved move-in report session, once it was submitted. */
class MoveInReportSummaryActivity : BaseActivity() {
    override val screenName = "Move-In Report Summary"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_in_report)
        // With no saved session, the screen closes.
        val session = Application.getInstance().savedSession ?: return finish()
        title = session.title
        // The format receives the room count and the names joined by commas: rooms Kitchen and
        // Bath give 2 and "Kitchen, Bath".
        findViewById<TextView>(R.id.moveInReportText).text =
            getString(R.string.move_in_report_summary, session.rooms.size, session.rooms.joinToString(", "))
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MoveInReportSummaryActivity::class.java)
    }
}
