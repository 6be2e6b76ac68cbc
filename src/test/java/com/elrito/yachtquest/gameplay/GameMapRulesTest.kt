/*
 * Unit tests for the pure rules behind the game map, each calling a function or small class with
 * fixed inputs and checking its output. The rules covered are countdown sound cues, game sound
 * events, speed text, cutting a track at territory edges, the visual state, player order, and the
 * phase timer. The `player` and `tick` helpers at the end build the tick DTOs that the sound,
 * visual-state and sort tests feed in. No test needs the map screen, a socket or a clock.
 */
package com.elrito.yachtquest.gameplay

import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.SoundEventPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import com.elrito.yachtquest.gameplay.CountdownCue.BEEP_DOUBLE
import com.elrito.yachtquest.gameplay.CountdownCue.BEEP_SINGLE
import com.elrito.yachtquest.gameplay.CountdownCue.DIGIT
import com.elrito.yachtquest.gameplay.CountdownCue.NONE
import com.elrito.yachtquest.gameplay.GameMapViewModel.Companion.clampMonotonic
import com.elrito.yachtquest.gameplay.GameMapViewModel.Companion.computeRemainingSec
import com.elrito.yachtquest.gameplay.GameMapViewModel.Companion.deriveVisualState
import com.elrito.yachtquest.gameplay.components.sortPlayersByScoreDesc
import com.elrito.yachtquest.gameplay.components.trackSegmentsOutside
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under the game map: countdown and game sounds, speed text, track masking, visual state, timer. */
class GameMapRulesTest {

    @Test
    fun countdownCuesByPhaseAndSecondOncePerSecond() {
        // One detector is fed the whole sequence, so it remembers which seconds it has already
        // cued. For example, the second 10 gives DIGIT the first time and NONE the second time.
        val d = CountdownSoundDetector()
        val cues = listOf(300L, 330L, 90L, 45L, 60L, 20L, 10L, 10L, 1L, 0L).map { d.onTick(it, "preparation") }
        assertEquals(listOf(BEEP_SINGLE, NONE, BEEP_SINGLE, NONE, BEEP_DOUBLE, BEEP_DOUBLE, DIGIT, NONE, DIGIT, NONE), cues)
        // Beeps belong to the preparation only; the last ten seconds are spoken in the game too.
        assertEquals(listOf(NONE, DIGIT, NONE), listOf(60L, 5L, 3L).map { s ->
            CountdownSoundDetector().onTick(s, if (s == 3L) "scheduled" else "competition")
        })
        // Clearing the detector's memory lets second 1 be spoken again, although the sequence
        // above already cued it.
        d.reset()
        assertEquals(DIGIT, d.onTick(1, "competition"))
    }

    @Test
    fun soundEventsOnlyForOwnUser() {
        // The eight real types are listed in the order the assertion below expects them back.
        // "bogus" must be dropped.
        val types = listOf("captured", "stole", "territory_lost", "intercepted", "interceptor", "intruded", "newline_outside", "proximity", "bogus")
        // The extra "captured" event belongs to another user, so it must not add a ninth result.
        val tick = tick(soundEvents = types.map { SoundEventPayloadDto(it, userId = "me") } + SoundEventPayloadDto("captured", userId = "other"))
        assertEquals(SoundEvent.entries.toList(), SoundEventDetector().detect(tick, "me"))
        // With no own user id, or with a tick that has no sound events, nothing is detected.
        assertEquals(emptyList<SoundEvent>(), SoundEventDetector().detect(tick, null))
        assertEquals(emptyList<SoundEvent>(), SoundEventDetector().detect(tick(), "me"))
    }

    @Test
    fun knotsWithOneDecimalWhateverTheLocale() {
        val before = Locale.getDefault()
        // A German locale would write a decimal comma, so the dot checks that the formatting
        // ignores the default locale. The finally block restores the previous default so later
        // tests see their usual locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("0.0", SpeedCalculator.formatKnots(0.0))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun trackIsCutAtOwnTerritoryEdges() {
        // A unit square, with each point written as a two-number list. The track runs at 0.5 on
        // the first number, from -0.5 to 1.5 on the second, crossing the square's edges at 0 and
        // 1.
        val square = listOf(listOf(0.0, 0.0), listOf(0.0, 1.0), listOf(1.0, 1.0), listOf(1.0, 0.0))
        val track = listOf(listOf(0.5, -0.5), listOf(0.5, 0.5), listOf(0.5, 1.5))
        // Only the parts outside are kept, each cut exactly at an edge: the part from -0.5 to 0.0
        // and the part from 1.0 to 1.5.
        assertEquals(
            listOf(listOf(listOf(0.5, -0.5), listOf(0.5, 0.0)), listOf(listOf(0.5, 1.0), listOf(0.5, 1.5))),
            trackSegmentsOutside(track, listOf(square)),
        )
        // A track lying wholly inside the square gives no segments.
        assertEquals(emptyList<Any>(), trackSegmentsOutside(listOf(listOf(0.2, 0.2), listOf(0.8, 0.8)), listOf(square)))
        // No usable ring (under three vertices): the whole track stays; under two points, nothing.
        assertEquals(listOf(track), trackSegmentsOutside(track, listOf(square.take(2))))
        assertEquals(emptyList<Any>(), trackSegmentsOutside(track.take(1), emptyList()))
    }

    @Test
    fun visualStateByPriority() {
        val land = listOf(listOf(listOf(0.0, 0.0), listOf(0.0, 1.0), listOf(1.0, 1.0)))
        // The defaults describe the own player in competition, holding one triangle of territory
        // with no alert and no penalty. Each assertion changes only the fields it needs.
        fun state(phase: String = "competition", self: Boolean = true, territory: List<List<List<Double>>>? = land, alert: Boolean = false, penalty: Boolean = false) =
            deriveVisualState(tick(phase, player(isSelf = self, territory = territory, proximityAlert = alert, penaltyActive = penalty)))
        // The penalty wins over the alert and over the missing territory, then the alert wins over
        // the missing territory. An empty territory list counts as lost.
        assertEquals(VisualState.PenaltyActive, state(territory = null, alert = true, penalty = true))
        assertEquals(VisualState.ProximityAlert, state(territory = null, alert = true))
        assertEquals(VisualState.LostTerritory, state(territory = emptyList()))
        // In preparation, having no territory still gives Normal.
        assertEquals(VisualState.Normal, state(phase = "preparation", territory = null))
        assertEquals(VisualState.Normal, state())
        // A penalty on a player who is not self leaves the state Normal.
        assertEquals(VisualState.Normal, state(self = false, penalty = true))
    }

    @Test
    fun playersSortByScoreThenName() {
        val players = listOf(player(name = "bob", score = 5), player(name = "Al", score = 5), player(name = "cy", score = 9))
        // Scores sort high to low, and the tie at 5 is broken by name, so "Al" comes before "bob".
        assertEquals(listOf("cy", "Al", "bob"), sortPlayersByScoreDesc(players).map { it.displayName })
    }

    @Test
    fun timerCountsToEachPhaseEndAndNeverUp() {
        val start = 1_700_000_000_000L
        fun event(state: String, endsAt: String? = null) = EventDto(
            id = "e", name = "e", description = null, placeName = null, adminId = "a", startAt = "2023-11-14T22:13:20.000Z", prepMinutes = 10, gameMinutes = 30,
            gameZone = GameZoneDto(0.0, 0.0, 1.0, 1.0), inviteCode = "", state = state, endsAt = endsAt,
        )
        // The event's startAt is the same instant as `start`. With 10 minutes of preparation, 600
        // s are left at `start`. With 30 minutes of game, 1800 s are left at `start` + 10 min.
        assertEquals(5L to "До старта", computeRemainingSec(event("scheduled"), start - 5_000))
        assertEquals(600L to "До конца подготовки", computeRemainingSec(event("preparation"), start))
        assertEquals(1800L to "До конца игры", computeRemainingSec(event("competition"), start + 600_000))
        // An earlier end set by the admin wins over the planned one.
        assertEquals(60L to "До конца игры", computeRemainingSec(event("competition", "2023-11-14T22:24:20.000Z"), start + 600_000))
        // An endsAt of 22:24:20 is 11 minutes after the start, so at `start` + 10 min, 60 s remain
        // instead of 1800.
        assertEquals(0L to "Завершено", computeRemainingSec(event("finished"), start))
        // Both calls return the smaller value: 7 when the new value is 9, and 6 when it is 6. A
        // timer fed through this rule can only stay level or go down.
        assertEquals(7L, clampMonotonic(7, 9))
        assertEquals(6L, clampMonotonic(7, 6))
    }

    private fun player(isSelf: Boolean = true, territory: List<List<List<Double>>>? = null, proximityAlert: Boolean = false,
                       penaltyActive: Boolean = false, name: String = "Me", score: Long = 0) =
        TickPlayerDto(name, "me", name, "#CF4148", score, isSelf, territory, proximityAlert = proximityAlert, penaltyActive = penaltyActive)

    /**
     * Players is a vararg placed after the phase, so sound events must be passed by name.
     */
    private fun tick(phase: String = "competition", vararg players: TickPlayerDto, soundEvents: List<SoundEventPayloadDto>? = null) =
        TickPayloadDto("e", phase, 0, players = players.toList(), soundEvents = soundEvents)
}
