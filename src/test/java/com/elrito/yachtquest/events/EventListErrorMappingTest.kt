/*
 * Checks how server errors become the EventsError values the screens show. mapEventsErrorCode is
 * tested directly with a status, a body code and an optional message; the second test then makes
 * EventsRepository hit real failures on the test backend as the admin, after creating an event to
 * act on. fails() turns each expected failure into the error value, so assertions compare whole
 * values.
 */
package com.elrito.yachtquest.events

import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.events.mapEventsErrorCode
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.JoinEventRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How HTTP errors become the EventsError that the screens show. */
@RunWith(RobolectricTestRunner::class)
class EventListErrorMappingTest {
    /**
     * A block that returns normally fails with "no error"; exceptions other than EventsError
     * propagate and fail the test.
     */
    private fun fails(block: suspend () -> Unit): EventsError = runBlocking {
        try { block(); throw AssertionError("no error") } catch (e: EventsError) { e }
    }

    @Test
    fun statusAndCodeChooseTheError() {
        // 401 maps to Unauthorized with no body code at all.
        assertEquals(EventsError.Unauthorized, mapEventsErrorCode(401, null))
        // For 403, 404 and 409 the body code chooses among several errors under the same status.
        assertEquals(EventsError.InvalidInviteCode, mapEventsErrorCode(403, "invalid_invite_code"))
        assertEquals(EventsError.Forbidden, mapEventsErrorCode(403, "forbidden"))
        assertEquals(EventsError.ReplaySnapshotUnavailable, mapEventsErrorCode(404, "no_snapshot_available"))
        assertEquals(EventsError.ResultsNotReady, mapEventsErrorCode(404, "results_not_ready"))
        assertEquals(EventsError.NotFound, mapEventsErrorCode(404, "event_not_found"))
        assertEquals(EventsError.EventFull, mapEventsErrorCode(409, "event_full"))
        assertEquals(EventsError.EventJoinClosed, mapEventsErrorCode(409, "event_join_closed"))
        // 422 maps to ConsentRequired whatever the code.
        assertEquals(EventsError.ConsentRequired, mapEventsErrorCode(422, "anything"))
        assertEquals(EventsError.InvalidZone, mapEventsErrorCode(400, "invalid_zone"))
        // The message is kept inside Validation, so the screen can show the server's own text.
        assertEquals(EventsError.Validation("bad name"), mapEventsErrorCode(400, "validation", "bad name"))
    }

    @Test
    fun repositoryMapsTheServersAnswers() = runBlocking {
        TestSupport.signIn(TestSupport.ADMIN)
        val repository = TestSupport.eventsRepository()
        val id = createEvent(eventName("Errors"))
        val code = repository.getById(id).inviteCode
        // The start is fixed in 2000, so any valid name fails with StartInPast; a blank name fails
        // validation first.
        fun request(name: String) = CreateEventRequest(name, null, null, "2000-01-01T00:00:00Z", 10, 30, GameZoneDto(1.0, 1.0, 2.0, 2.0))
        // The body's code and message reach the mapping.
        assertEquals(EventsError.Validation("name is required"), fails { repository.create(request(" ")) })
        assertEquals(EventsError.StartInPast, fails { repository.create(request("Past")) })
        assertEquals(EventsError.InvalidInviteCode, fails { repository.join(id, JoinEventRequest("WRONG1", true)) })
        // A conflict with a known code is mapped; one with any other code is Unknown.
        repository.join(id, JoinEventRequest(code, true))
        // The first join succeeded, so the same join again is refused.
        assertEquals(EventsError.AlreadyJoined, fails { repository.join(id, JoinEventRequest(code, true)) })
        assertTrue(fails { repository.finish(id) } is EventsError.Unknown)
        // Once the server session is gone (and the refresh refused) every call is Unauthorized.
        TestSupport.authRepository().apiLogout()
        assertEquals(EventsError.Unauthorized, fails { repository.list("all") })
    }
}
