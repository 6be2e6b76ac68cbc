/*
 * Each events endpoint becomes a suspend function that returns the decoded body or throws a typed
 * EventsError. Every request runs through call, which logs its elapsed wall-clock time on each
 * outcome, while callEmpty adds a status check for endpoints that return no body. HTTP failures go
 * to mapHttp, which decodes the JSON error body with one shared Moshi adapter and filters by
 * status and conflict code before handing off to the top-level mapEventsErrorCode.
 */
package com.elrito.yachtquest.data.events

import android.util.Log
import com.elrito.yachtquest.data.network.EventsApi
import com.elrito.yachtquest.data.network.dto.ApiErrorBody
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.CreateEventResponse
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.EventResultsDto
import com.elrito.yachtquest.data.network.dto.JoinEventRequest
import com.elrito.yachtquest.data.network.dto.JoinEventResponse
import com.elrito.yachtquest.data.network.dto.JoinRequestDto
import com.elrito.yachtquest.data.network.dto.RecalculateProgressDto
import com.elrito.yachtquest.data.network.dto.RecalculateResponseDto
import com.elrito.yachtquest.data.network.dto.ReplayResponseDto
import com.elrito.yachtquest.data.network.dto.ReplayScoreSeriesDto
import com.elrito.yachtquest.data.network.dto.ReplaySnapshotIndexDto
import com.elrito.yachtquest.data.network.dto.ReplayTracksDto
import com.elrito.yachtquest.data.network.dto.SetParticipantSimulatorRequest
import com.elrito.yachtquest.data.network.dto.ShareLinkResponse
import com.elrito.yachtquest.data.network.dto.UpdateEventEndRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Každá funkcia balí HTTP volanie do [call] / [callEmpty], ktoré prekladá
 * [HttpException] cez [mapEventsErrorCode] do doménovej [EventsError] a
 * ostatné výnimky okrem CancellationException do [EventsError.Network].
 *
 * HTTP 409 s neznámym `code` a nemapované stavy padajú do `Unknown`.
 */
@Singleton
class EventsRepository @Inject constructor(
    private val api: EventsApi,
    moshi: Moshi,
) : EventsDataSource {

    /**
     * Built once when the repository is constructed and reused by mapHttp for every error body, so
     * decoding an error never creates a new adapter.
     */
    private val errorAdapter: JsonAdapter<ApiErrorBody> =
        moshi.adapter(ApiErrorBody::class.java)

    override suspend fun list(role: String): List<EventDto> =
        call("list($role)") { api.list(role) }

    override suspend fun available(): List<EventDto> =
        call("available") { api.available() }

    override suspend fun getById(id: String): EventDto =
        call("getById") { api.getById(id) }

    override suspend fun create(request: CreateEventRequest): CreateEventResponse =
        call("create") { api.create(request) }

    override suspend fun join(id: String, request: JoinEventRequest): JoinEventResponse =
        call("join") { api.join(id, request) }

    override suspend fun joinRequest(id: String, displayName: String?): JoinRequestDto =
        call("joinRequest") {
            // A null displayName yields an empty map, so the key is left out of the request rather
            // than sent with a null value.
            api.joinRequest(
                id,
                buildMap { displayName?.let { put("displayName", it) } },
            )
        }

    override suspend fun listJoinRequests(id: String): List<JoinRequestDto> =
        call("listJoinRequests") { api.listJoinRequests(id) }

    override suspend fun approveJoinRequest(id: String, requestId: String) =
        callEmpty("approveJoinRequest") { api.approveJoinRequest(id, requestId) }

    override suspend fun rejectJoinRequest(id: String, requestId: String) =
        callEmpty("rejectJoinRequest") { api.rejectJoinRequest(id, requestId) }

    override suspend fun createShareLink(id: String): ShareLinkResponse =
        call("createShareLink") { api.createShareLink(id) }

    override suspend fun revokeShareLink(id: String) =
        callEmpty("revokeShareLink") { api.revokeShareLink(id) }

    override suspend fun getReplay(id: String, t: Long): ReplayResponseDto =
        call("getReplay") { api.getReplay(id, t) }

    override suspend fun getReplayTracks(id: String): ReplayTracksDto =
        call("getReplayTracks") { api.getReplayTracks(id) }

    override suspend fun getReplayScoreSeries(id: String): ReplayScoreSeriesDto =
        call("getReplayScoreSeries") { api.getReplayScoreSeries(id) }

    override suspend fun setParticipantTeam(id: String, userId: String, team: Int) =
        callEmpty("setParticipantTeam") { api.setParticipantTeam(id, userId, team) }

    override suspend fun recalculate(id: String): RecalculateResponseDto =
        call("recalculate") { api.recalculate(id) }

    override suspend fun recalculateProgress(id: String): RecalculateProgressDto =
        call("recalculateProgress") { api.recalculateProgress(id) }

    override suspend fun getReplaySnapshots(id: String): ReplaySnapshotIndexDto =
        call("getReplaySnapshots") { api.getReplaySnapshots(id) }

    override suspend fun getResults(id: String): EventResultsDto =
        call("getResults") { api.getResults(id) }

    override suspend fun setParticipantSimulator(id: String, userId: String, simulator: Boolean) =
        callEmpty("setParticipantSimulator") {
            api.setParticipantSimulator(id, userId, SetParticipantSimulatorRequest(simulator))
        }

    override suspend fun leaveEvent(id: String) =
        callEmpty("leaveEvent") { api.leave(id) }

    override suspend fun cancel(id: String) =
        callEmpty("cancel") { api.cancel(id) }

    override suspend fun finish(id: String) =
        callEmpty("finish") { api.finish(id) }

    /**
     * Only the endsAt string of the response is returned to the caller; the rest of the response
     * object is dropped.
     */
    override suspend fun setEnd(id: String, endsAtIso: String?): String =
        call("setEnd") { api.setEnd(id, UpdateEventEndRequest(endsAtIso)).endsAt }

    override suspend fun deleteEvent(id: String) =
        callEmpty("deleteEvent") { api.deleteEvent(id) }

    /**
     * Retrofit does not throw for non-2xx responses when an endpoint returns Response<Unit>, so
     * this wrapper throws HttpException itself; bodiless calls then reach the same mapHttp path
     * and error types as typed calls.
     */
    private suspend inline fun callEmpty(tag: String, crossinline block: suspend () -> Response<Unit>) {
        call(tag) {
            val response = block()
            if (!response.isSuccessful) throw HttpException(response)
            // The explicit Unit makes call infer T as Unit instead of the value of the if
            // statement.
            Unit
        }
    }

    /**
     * The start time is taken before the block runs, so each log line reports the duration
     * including body decoding.
     */
    private suspend inline fun <T> call(tag: String, block: suspend () -> T): T {
        val startMs = System.currentTimeMillis()
        return try {
            val value = block()
            Log.d(TAG, "HTTP OK $tag ${(System.currentTimeMillis() - startMs)}ms")
            value
        } catch (e: HttpException) {
            Log.w(TAG, "HTTP ${e.code()} $tag ${(System.currentTimeMillis() - startMs)}ms")
            throw mapHttp(e)
        } catch (e: CancellationException) {
            // A cancelled caller is no network failure: cancellation goes on up.
            throw e
        } catch (e: Exception) {
            // IOException, JsonDataException, UnknownHostException, …
            // všetko ostatné je buď chyba pripojenia alebo parsovania.
            Log.w(
                TAG,
                "HTTP FAIL $tag ${(System.currentTimeMillis() - startMs)}ms error=${e.message}",
            )
            // The original exception is wrapped, so connection and parsing failures share one
            // error type but keep their underlying cause.
            throw EventsError.Network(e)
        }
    }

    /**
     * HTTP 409 berie ako unknown, ak sa `code` nezhoduje so známou skupinou
     * [KNOWN_CONFLICT_CODES]; rovnako stavy mimo [MAPPED_STATUSES].
     */
    private fun mapHttp(e: HttpException): EventsError {
        // Any failure while reading or decoding the error body yields null, and mapping then
        // proceeds on the status alone with a null code and message.
        val body = runCatching {
            e.response()?.errorBody()?.string()?.let { errorAdapter.fromJson(it) }
        }.getOrNull()
        val errorCode = body?.code
        // Example: 409 with code "event_full" passes this check, while 409 with code "seat_taken"
        // or no body returns Unknown. Because of this filter, the 409 else branch in
        // mapEventsErrorCode is reached from here only for "event_join_closed".
        if (e.code() == HTTP_CONFLICT && errorCode !in KNOWN_CONFLICT_CODES) {
            return EventsError.Unknown(e)
        }
        // Example: 500 or 429 returns Unknown here, so the final else branch of mapEventsErrorCode
        // is never reached through this path.
        if (e.code() !in MAPPED_STATUSES) return EventsError.Unknown(e)
        // The message is only used by the 400 fallback branch; every other mapped status ignores
        // it.
        return mapEventsErrorCode(e.code(), errorCode, body?.message)
    }

    companion object {
        private const val TAG = "EventsRepo"
        private const val HTTP_CONFLICT = 409

        /**
         * These are exactly the statuses that mapEventsErrorCode handles with explicit branches.
         */
        private val MAPPED_STATUSES = setOf(400, 401, 403, 404, 409, 422)
        /**
         * Four of these codes have their own 409 branch; "event_join_closed" is kept here so it
         * passes the filter and lands in the 409 else branch.
         */
        private val KNOWN_CONFLICT_CODES = setOf(
            "already_joined",
            "request_already_pending",
            "event_full",
            "event_join_closed",
            "event_anonymized",
        )
    }
}

/** Maps an HTTP status + backend error code to the typed events error. */
fun mapEventsErrorCode(status: Int, code: String?, message: String? = null): EventsError =
    when (status) {
        // Any 401 maps to Unauthorized whatever the error code says.
        401 -> EventsError.Unauthorized
        // Example: 403 with "invalid_invite_code" gives InvalidInviteCode; 403 with any other code
        // or none gives Forbidden.
        403 -> if (code == "invalid_invite_code") EventsError.InvalidInviteCode else EventsError.Forbidden
        // A 404 is split so replay and results screens can tell "not available yet" from a missing
        // event.
        404 -> when (code) {
            "no_snapshot_available" -> EventsError.ReplaySnapshotUnavailable
            "results_not_ready" -> EventsError.ResultsNotReady
            else -> EventsError.NotFound
        }
        // When called directly with an unlisted or null code, a 409 still becomes EventJoinClosed;
        // mapHttp prevents that by returning Unknown first.
        409 -> when (code) {
            "event_full" -> EventsError.EventFull
            "already_joined" -> EventsError.AlreadyJoined
            "request_already_pending" -> EventsError.RequestAlreadyPending
            "event_anonymized" -> EventsError.EventAnonymized
            else -> EventsError.EventJoinClosed
        }
        // Every 422 becomes ConsentRequired regardless of the error code.
        422 -> EventsError.ConsentRequired
        // An unrecognised 400 code yields Validation carrying the server message, so "bad_name"
        // with message "Name too long" gives Validation("Name too long").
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
