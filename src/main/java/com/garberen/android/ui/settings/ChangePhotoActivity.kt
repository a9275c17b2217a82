/*
 * Opens the system picker for any image, reads the chosen one whole into memory and uploads it as
 * a base64 data URI. A backend error shows as a toast through settingsListener, and success ends
 * the screen.
 */
package com.garberen.android.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import com.garberen.android.api.account.UploadAvatarRequest
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_change_photo.*

/** Picks an image and makes it the resident's photo; RESULT_OK tells settings to reload. */
class ChangePhotoActivity : BaseActivity() {
    override val screenName = "Change Photo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_photo)
        changePhotoButton.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or an answer without a URI is ignored.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // The type comes from the content resolver and falls back to image/jpeg; NO_WRAP keeps the
        // base64 on one line.
        val avatar = "data:" + (contentResolver.getType(uri) ?: "image/jpeg") + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        // Disabled from here on, so no second pick starts while the upload runs.
        changePhotoButton.isEnabled = false
        UploadAvatarRequest(avatar, settingsListener {
            setResult(Activity.RESULT_OK)
            finish()
        }).execute()
    }

    private companion object {
        const val PICK_IMAGE = 1
    }
}
