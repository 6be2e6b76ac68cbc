/*
 * Describes the event endpoints as one Retrofit interface whose suspend methods map to HTTP calls
 * relative to the configured base URL. Most calls address a single event through the {id} path
 * segment, filled from the id argument. Methods typed with a DTO return the parsed body and throw
 * on an error status, while those returning Response<Unit> hand back the status for the caller to
 * check. Replay data is split across snapshot, index, track and score-series calls. Recalculation
 * is started by one call and then followed by polling another.
 */
package com.elrito.yachtquest.data.network

import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.CreateEventResponse
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.EventEndResponse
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EventsApi {

    /**
     * The role string goes out as the role query parameter, so list("a") requests events?role=a.
     */
    @GET("events")
    suspend fun list(@Query("role") role: String): List<EventDto>

    @POST("events")
    suspend fun create(@Body body: CreateEventRequest): CreateEventResponse

    /**
     * Fetches one event; Retrofit URL-encodes the id into the path.
     */
    @GET("events/{id}")
    suspend fun getById(@Path("id") id: String): EventDto

    /**
     * Joins with a typed request body and a typed response, unlike joinRequest, which sends a raw
     * map.
     */
    @POST("events/{id}/join")
    suspend fun join(@Path("id") id: String, @Body body: JoinEventRequest): JoinEventResponse

    @GET("events/{id}/results")
    suspend fun getResults(@Path("id") id: String): EventResultsDto

    /** Replay: the snapshot at timestamp [t]. */
    @GET("events/{id}/replay")
    suspend fun getReplay(@Path("id") id: String, @Query("t") t: Long): ReplayResponseDto

    /** Replay: the per-buoy snapshot time index. */
    @GET("events/{id}/snapshots")
    suspend fun getReplaySnapshots(@Path("id") id: String): ReplaySnapshotIndexDto

    /** Replay: the per-buoy snapshot lists, fetched in one call. */
    @GET("events/{id}/tracks")
    suspend fun getReplayTracks(@Path("id") id: String): ReplayTracksDto

    /** The per-boat score series. */
    @GET("events/{id}/score-series")
    suspend fun getReplayScoreSeries(@Path("id") id: String): ReplayScoreSeriesDto

    @PATCH("events/{id}/end")
    suspend fun setEnd(@Path("id") id: String, @Body body: UpdateEventEndRequest): EventEndResponse

    /**
     * Deletion returns Response<Unit>, so a 404 or other error status does not throw.
     */
    @DELETE("events/{id}")
    suspend fun deleteEvent(@Path("id") id: String): Response<Unit>

    /**
     * Takes no role filter, unlike list.
     */
    @GET("events/available")
    suspend fun available(): List<EventDto>

    /**
     * Takes a free-form string map as the body instead of a request DTO.
     */
    @POST("events/{id}/join-request")
    suspend fun joinRequest(@Path("id") id: String, @Body body: Map<String, String>): JoinRequestDto

    @GET("events/{id}/join-requests")
    suspend fun listJoinRequests(@Path("id") id: String): List<JoinRequestDto>

    /**
     * Both the event id and the join request id are path segments, and the outcome comes only from
     * the Response status.
     */
    @POST("events/{id}/join-requests/{requestId}/approve")
    suspend fun approveJoinRequest(
        @Path("id") id: String,
        @Path("requestId") requestId: String,
    ): Response<Unit>

    @POST("events/{id}/join-requests/{requestId}/reject")
    suspend fun rejectJoinRequest(
        @Path("id") id: String,
        @Path("requestId") requestId: String,
    ): Response<Unit>

    /**
     * Not scoped to an event path, and with no return type a failure status surfaces as an
     * exception.
     */
    @POST("presence/ping")
    suspend fun ping()

    /**
     * Leaving mirrors deleteEvent: status only, no body.
     */
    @POST("events/{id}/leave")
    suspend fun leave(@Path("id") id: String): Response<Unit>

    /** Starts a manual result recalculation; poll [recalculateProgress] for its progress. */
    @POST("events/{id}/recalculate")
    suspend fun recalculate(@Path("id") id: String): RecalculateResponseDto

    /** Recalculation progress poller. */
    @GET("events/{id}/recalculate/progress")
    suspend fun recalculateProgress(@Path("id") id: String): RecalculateProgressDto

    /**
     * The team number itself is the request body, with no wrapper DTO.
     */
    @PATCH("events/{id}/participants/{userId}/team")
    suspend fun setParticipantTeam(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Body team: Int,
    ): Response<Unit>

    /** Sets or clears [userId]'s participant simulator flag for this event. */
    @PATCH("events/{id}/participants/{userId}/simulator")
    suspend fun setParticipantSimulator(
        @Path("id") id: String,
        @Path("userId") userId: String,
        @Body body: SetParticipantSimulatorRequest,
    ): Response<Unit>

    /** Creates a share link for this event. */
    @POST("events/{id}/share-link")
    suspend fun createShareLink(@Path("id") id: String): ShareLinkResponse

    /** Revokes the event's active share link. */
    @DELETE("events/{id}/share-link")
    suspend fun revokeShareLink(@Path("id") id: String): Response<Unit>

    /**
     * finish and cancel both return Response<Unit>, so their result is judged by the status code.
     */
    @POST("events/{id}/finish")
    suspend fun finish(@Path("id") id: String): Response<Unit>

    @POST("events/{id}/cancel")
    suspend fun cancel(@Path("id") id: String): Response<Unit>
}
