package com.garberen.android.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.garberen.android.Application

/** Whether this build is older than the oldest one the backend still serves. */
object VersionUtils {
    @JvmStatic
    fun isUpdateRequired(context: Context): Boolean {
        val required = Application.getInstance().minimumVersionCode
        // The long version code, which includes the major part on platforms that have one.
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        // Only a strictly lower installed code needs an update; an equal one is current.
        return installed < required
    }
}
