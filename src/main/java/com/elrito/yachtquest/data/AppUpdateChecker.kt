package com.elrito.yachtquest.data

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.isImmediateUpdateAllowed
import com.google.android.play.core.ktx.requestAppUpdateInfo
import kotlinx.coroutines.CancellationException

/**
 * Background update check through Google Play's in-app update API: when Play offers a newer
 * version (or an update this app started is still running), the immediate update flow opens
 * over [Activity]. Without Play, or with no update, it ends quietly.
 */
object AppUpdateChecker {
    private const val TAG = "AppUpdateChecker"

    suspend fun check(activity: Activity) {
        try {
            val manager = AppUpdateManagerFactory.create(activity)
            val info = manager.requestAppUpdateInfo()
            val availability = info.updateAvailability()
            val resume = availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            if (resume || (availability == UpdateAvailability.UPDATE_AVAILABLE && info.isImmediateUpdateAllowed)) {
                Log.i(TAG, "update to ${info.availableVersionCode()} → immediate flow")
                manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
            } else {
                Log.d(TAG, "no update (availability=$availability)")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "update check failed: ${e.message}")
        }
    }
}
