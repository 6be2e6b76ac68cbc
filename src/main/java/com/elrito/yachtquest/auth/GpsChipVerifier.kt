/*
 * Reports whether the device can produce a GPS fix, as a single GpsCheckResult. awaitFirstFix runs
 * three synchronous checks in order: a GPS provider exists, that provider is enabled, and fine
 * location permission is granted. It returns the case for the first check that fails. Only when
 * all three pass does it ask the fused location client for one high-accuracy location. The
 * instance holds nothing but the application context, so the check methods can also be called on
 * their own.
 */
package com.elrito.yachtquest.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Used as the fused request's duration, and with one second added as the outer coroutine timeout
 * (31,000 ms).
 */
private const val FIRST_FIX_TIMEOUT_MS = 30_000L

/**
 * Checks GPS-chip availability and awaits the first fix through the fused location provider.
 */
@Singleton
class GpsChipVerifier @Inject constructor(
    @ApplicationContext private val appContext: Context,
) {
    fun hasGpsProvider(): Boolean =
        (appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .allProviders.contains(LocationManager.GPS_PROVIDER)

    /** Any failure while querying the provider state counts as disabled. */
    fun isGpsEnabled(): Boolean {
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return runCatching {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }.getOrDefault(false)
    }

    fun hasFineLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Awaits the first fix via the fused provider. A missing location, a failed or a
     * cancelled request and an expired timeout all yield [GpsCheckResult.FixTimeout].
     */
    suspend fun awaitFirstFix(): GpsCheckResult {
        // This order decides which result wins when several checks fail; for example, GPS switched
        // off and no permission yields GpsDisabled.
        if (!hasGpsProvider()) return GpsCheckResult.NoGpsProvider
        if (!isGpsEnabled()) return GpsCheckResult.GpsDisabled
        if (!hasFineLocationPermission()) return GpsCheckResult.PermissionMissing

        val client = LocationServices.getFusedLocationProviderClient(appContext)
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setDurationMillis(FIRST_FIX_TIMEOUT_MS)
            .build()

        // Wall-clock start for elapsedMs; for example, 1,000 here and 4,500 at the end gives
        // 3,500.
        val start = System.currentTimeMillis()
        // A null from an expired timeout and a null resumed by the failure or cancel listeners
        // cannot be told apart below.
        val location = withTimeoutOrNull(FIRST_FIX_TIMEOUT_MS + 1000) {
            suspendCancellableCoroutine<Location?> { cont ->
                client.getCurrentLocation(request, null)
                    .addOnSuccessListener { cont.resume(it) }
                    .addOnFailureListener { cont.resume(null) }
                    .addOnCanceledListener { cont.resume(null) }
                cont.invokeOnCancellation {}
            }
        }

        return if (location != null) {
            GpsCheckResult.FixOk(
                accuracyMeters = location.accuracy,
                elapsedMs = System.currentTimeMillis() - start,
            )
        } else {
            GpsCheckResult.FixTimeout
        }
    }
}
