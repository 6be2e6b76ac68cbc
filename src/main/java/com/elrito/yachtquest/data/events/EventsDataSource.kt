/*
 * Declares the suspend contract for working with events identified by string ids: listing and
 * fetching events, creating, joining, leaving, cancelling, finishing and deleting them, managing
 * share links and join requests, adjusting participants, recalculating, and reading replay data.
 * Methods return network DTOs or Unit. No shared state or required call order is defined here;
 * implementations supply both.
 */
package com.elrito.yachtquest.data.events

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
import com.elrito.yachtquest.data.network.dto.ShareLinkResponse

/**
 * Every member is a suspend function, so callers must invoke it from a coroutine or another
 * suspend function.
 */
interface EventsDataSource {
    @Throws(EventsError.Network::class)
    suspend fun available(): List<EventDto>
    @Throws(EventsError.Network::class)
    suspend fun list(role: String): List<EventDto>
    @Throws(EventsError.Network::class)
    suspend fun getById(id: String): EventDto
    @Throws(EventsError.Network::class)
    suspend fun create(request: CreateEventRequest): CreateEventResponse
    @Throws(EventsError.Network::class)
    suspend fun join(id: String, request: JoinEventRequest): JoinEventResponse
    @Throws(EventsError.Network::class)
    suspend fun cancel(id: String)
    @Throws(EventsError.Network::class)
    suspend fun leaveEvent(id: String)
    @Throws(EventsError.Network::class)
    suspend fun getResults(id: String): EventResultsDto
    @Throws(EventsError.Network::class)
    suspend fun finish(id: String)
    @Throws(EventsError.Network::class)
    suspend fun deleteEvent(id: String)
    /**
     * endsAtIso may be null, and the call returns a String. Both of their meanings are left to the
     * implementation.
     */
    @Throws(EventsError.Network::class)
    suspend fun setEnd(id: String, endsAtIso: String?): String
    @Throws(EventsError.Network::class)
    suspend fun createShareLink(id: String): ShareLinkResponse
    @Throws(EventsError.Network::class)
    suspend fun revokeShareLink(id: String)
    /**
     * displayName may be null. listJoinRequests returns these same JoinRequestDto objects as a
     * list for the event id.
     */
    @Throws(EventsError.Network::class)
    suspend fun joinRequest(id: String, displayName: String?): JoinRequestDto
    @Throws(EventsError.Network::class)
    suspend fun listJoinRequests(id: String): List<JoinRequestDto>
    /**
     * Approve and reject take both the event id and requestId, so a request is always addressed
     * within its event.
     */
    @Throws(EventsError.Network::class)
    suspend fun approveJoinRequest(id: String, requestId: String)
    @Throws(EventsError.Network::class)
    suspend fun rejectJoinRequest(id: String, requestId: String)
    /**
     * team is a plain Int with no range enforced at this level.
     */
    @Throws(EventsError.Network::class)
    suspend fun setParticipantTeam(id: String, userId: String, team: Int)
    @Throws(EventsError.Network::class)
    suspend fun setParticipantSimulator(id: String, userId: String, simulator: Boolean)
    @Throws(EventsError.Network::class)
    suspend fun recalculate(id: String): RecalculateResponseDto
    @Throws(EventsError.Network::class)
    suspend fun recalculateProgress(id: String): RecalculateProgressDto

    /**
     * Unlike the other three replay calls, this one takes a Long argument in addition to the event
     * id.
     */
    @Throws(EventsError.Network::class)
    suspend fun getReplay(id: String, t: Long): ReplayResponseDto

    @Throws(EventsError.Network::class)
    suspend fun getReplayTracks(id: String): ReplayTracksDto

    @Throws(EventsError.Network::class)
    suspend fun getReplaySnapshots(id: String): ReplaySnapshotIndexDto

    @Throws(EventsError.Network::class)
    suspend fun getReplayScoreSeries(id: String): ReplayScoreSeriesDto
}
