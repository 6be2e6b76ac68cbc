package com.elrito.yachtquest.auth

/** Outcome of the GPS-chip verification. */
sealed interface GpsCheckResult {
    /** The GPS provider produced a fix. */
    data class FixOk(val accuracyMeters: Float, val elapsedMs: Long) : GpsCheckResult

    /** No GPS provider on the device. */
    data object NoGpsProvider : GpsCheckResult

    /** GPS is switched off in the system settings. */
    data object GpsDisabled : GpsCheckResult

    /** No fix within the timeout. */
    data object FixTimeout : GpsCheckResult

    /** The location permission was not granted. */
    data object PermissionMissing : GpsCheckResult
}
