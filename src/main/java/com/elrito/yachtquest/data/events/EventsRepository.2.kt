package com.elrito.yachtquest.data.events

/** Maps an HTTP status + backend error code to the typed events error. */
fun mapEventsErrorCode(status: Int, code: String?, message: String? = null): EventsError =
    when (status) {
        401 -> EventsError.Unauthorized
        // Only this one code distinguishes an invalid invite; any other 403 becomes Forbidden.
        403 -> if (code == "invalid_invite_code") EventsError.InvalidInviteCode else EventsError.Forbidden
        404 -> when (code) {
            "no_snapshot_available" -> EventsError.ReplaySnapshotUnavailable
            "results_not_ready" -> EventsError.ResultsNotReady
            else -> EventsError.NotFound
        }
        // Unrecognised 409 codes fall back to EventJoinClosed.
        409 -> when (code) {
            "event_full" -> EventsError.EventFull
            "already_joined" -> EventsError.AlreadyJoined
            "request_already_pending" -> EventsError.RequestAlreadyPending
            "event_anonymized" -> EventsError.EventAnonymized
            else -> EventsError.EventJoinClosed
        }
        // Every 422 means consent is required, whatever the code.
        422 -> EventsError.ConsentRequired
        // Unknown 400 codes carry the server message, while other unmapped statuses carry the
        // code, which may be null.
        400 -> when (code) {
            "invalid_start_at" -> EventsError.InvalidStartAt
            "start_in_past" -> EventsError.StartInPast
            "start_too_soon" -> EventsError.StartTooSoon
            "after_competition" -> EventsError.ReplayAfterCompetition
            "before_competition" -> EventsError.ReplayBeforeCompetition
            "competition_not_started" -> EventsError.ReplayNotStarted
            "invalid_zone" -> EventsError.InvalidZone
            else -> EventsError.Validation(message)
        }
        else -> EventsError.Validation(code)
    }
