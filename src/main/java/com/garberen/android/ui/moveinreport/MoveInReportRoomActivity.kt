/*
 * Shows the title of the move-in report session saved on the application instance, with its rooms
 * listed one per line.
 */
package com.garberen.android.ui.moveinreport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.garberen.android.Application
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R

/** The rooms of the saved move-in report session, to go through one by one. */
class MoveInReportRoomActivity : BaseActivity() {
    override val screenName = "Move-In Report Room"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_in_report)
        // Without a saved session, the screen closes right after setting its layout.
        val session = Application.getInstance().savedSession ?: return finish()
        title = session.title
        // Each room is shown by its string form, and the rooms are joined with newlines.
        findViewById<TextView>(R.id.moveInReportText).text = session.rooms.joinToString("\n")
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, MoveInReportRoomActivity::class.java)
    }
}
