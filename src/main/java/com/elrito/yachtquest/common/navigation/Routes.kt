package com.elrito.yachtquest.common.navigation

/** All routes in the app. */
sealed class Routes(val route: String) {
    data object Events : Routes("events")
    data object EventDetail : Routes("events/{eventId}") {
        /**
         * Must equal the "{eventId}" placeholder in the route, because the navigation argument is
         * looked up by this name.
         */
        const val ARG_EVENT_ID = "eventId"
        /**
         * Fills the same pattern as the route, e.g. build("42") gives "events/42".
         */
        fun build(eventId: String) = "events/$eventId"
    }

    data object Replay : Routes("events/{eventId}/replay") {
        const val ARG_EVENT_ID = "eventId"
        fun build(eventId: String) = "events/$eventId/replay"
    }

    /** Game screen for an event. */
    data object GameMap : Routes("events/{eventId}/game") {
        const val ARG_EVENT_ID = "eventId"
        fun build(eventId: String) = "events/$eventId/game"
    }

    /**
     * Post-game results.
     * `autoLogout` (optional, seconds) is only appended to the route when non-null.
     */
    data object Results : Routes("events/{eventId}/results?autoLogout={autoLogout}") {
        const val ARG_EVENT_ID = "eventId"
        /**
         * Must match the query placeholder name. Because it sits in the query, the route still
         * matches when build leaves it out.
         */
        const val ARG_AUTO_LOGOUT_SEC = "autoLogout"
        fun build(eventId: String, autoLogoutSec: Int? = null): String =
            "events/$eventId/results" + if (autoLogoutSec != null) "?autoLogout=$autoLogoutSec" else ""
    }
    data object EventCreate : Routes("events/new?cloneName={cloneName}&cloneDescription={cloneDescription}&clonePlaceName={clonePlaceName}&clonePrepMinutes={clonePrepMinutes}&cloneGameMinutes={cloneGameMinutes}&cloneGameZone={cloneGameZone}&cloneStartAt={cloneStartAt}&cloneParticipantIds={cloneParticipantIds}&cloneSimulatorIds={cloneSimulatorIds}") {
        /**
         * Build a route to EventCreate, optionally pre-filled by cloning fields.
         * Non-null args are URL-encoded; null args are left out of the query.
         */
        fun build(
            cloneName: String? = null,
            cloneDescription: String? = null,
            clonePlaceName: String? = null,
            clonePrepMinutes: Int? = null,
            cloneGameMinutes: Int? = null,
            cloneGameZone: String? = null,
            cloneStartAt: String? = null,
            cloneParticipantIds: String? = null,
            cloneSimulatorIds: String? = null,
        ): String {
            val params = ArrayList<String>()
            // Percent-encoding, so a space becomes "%20" (navigation decodes query values without
            // turning "+" into a space), and "&" or "=" inside a value cannot split the query.
            if (cloneName != null) params.add("cloneName=" + android.net.Uri.encode(cloneName))
            if (cloneDescription != null) params.add("cloneDescription=" + android.net.Uri.encode(cloneDescription))
            if (clonePlaceName != null) params.add("clonePlaceName=" + android.net.Uri.encode(clonePlaceName))
            // Integers are appended unencoded because digits and a minus sign need no escaping.
            if (clonePrepMinutes != null) params.add("clonePrepMinutes=$clonePrepMinutes")
            if (cloneGameMinutes != null) params.add("cloneGameMinutes=$cloneGameMinutes")
            if (cloneGameZone != null) params.add("cloneGameZone=" + android.net.Uri.encode(cloneGameZone))
            if (cloneStartAt != null) params.add("cloneStartAt=" + android.net.Uri.encode(cloneStartAt))
            if (cloneParticipantIds != null) params.add("cloneParticipantIds=" + android.net.Uri.encode(cloneParticipantIds))
            if (cloneSimulatorIds != null) params.add("cloneSimulatorIds=" + android.net.Uri.encode(cloneSimulatorIds))
            // With no clone fields the bare "events/new" is returned, so a "?" never appears
            // without a parameter.
            return if (params.isEmpty()) "events/new" else "events/new?" + params.joinToString("&")
        }
    }
    data object Auth : Routes("auth")
    data object Settings : Routes("settings")

    /** Admin metrics screen. */
    data object AdminMetrics : Routes("admin/metrics")

    /** Admin user list screen. */
    data object AdminUsers : Routes("admin/users")
}
