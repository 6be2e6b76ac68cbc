/*
 * Tests the results screens under Robolectric against events created on the test backend: opening
 * the results table and the replay from it, retrying a load after the session was renewed, the
 * ended-game results screen with its auto-logout countdown, and the ranking rules of
 * ResultsViewModel and ReplayViewModel. Finished events are made by creating a game that starts
 * now and moving the backend clock 130 s past its two-minute length. In the countdown test the
 * Compose main clock is held and stepped frame by frame, so the countdown moves only when the test
 * advances it.
 */
package com.elrito.yachtquest.results

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.dto.EventResultRowDto
import com.elrito.yachtquest.data.network.dto.SnapshotPayloadDto
import com.elrito.yachtquest.data.network.dto.SnapshotPlayerDto
import com.elrito.yachtquest.data.network.dto.SnapshotScoreDto
import com.elrito.yachtquest.replay.ReplayViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ResultsTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Signs in as admin, finishes a game of names, and opens its detail; returns the admin token
     * and the game.
     */
    private fun finishedEventDetail(names: List<String>): Pair<String, GameFixture.Game> {
        val token = GameFixture.signInAdmin()
        val game = GameFixture.createGame(token, names)
        TestSupport.backend.advanceClock(130_000)
        ActivityScenario.launch(MainActivity::class.java)
        rule.openEvent(game.name)
        rule.waitText("Повторить событие")
        return token to game
    }

    @Test
    fun resultsTableOpensTheReplayAndCloses() {
        finishedEventDetail(listOf("Ann"))
        rule.scrollClick("Результаты")
        rule.waitText("Ann")
        rule.onNodeWithTag(TAG_REPLAY_BUTTON).performClick()
        rule.waitText("00:00 / 02:00")
        // Back leaves the replay and returns to the results table, whose close button leads back
        // to the detail.
        Espresso.pressBack()
        rule.onNodeWithText("Закрыть").performClick()
        rule.waitText("Повторить событие")
    }

    @Test
    fun loadErrorRetriesOnceSignedInAgain() {
        val (token) = finishedEventDetail(listOf("Ann"))
        // Logging out on the backend invalidates the token the app holds, so the results load
        // fails with the session message.
        GameFixture.call("POST", "auth/logout", token, emptyMap())
        rule.scrollClick("Результаты")
        rule.waitText("Сессия истекла, войдите снова")
        // A new session is stored; the retry button must load the table with it.
        GameFixture.signInAdmin()
        rule.onNodeWithText("Mēģināt vēlreiz").performClick()
        rule.waitText("Ann")
    }

    /** The game ends (cancelled in preparation) on the game map: its results open with the auto-logout countdown. */
    @Test
    fun cancelledGameShowsResultsNotReadyRefreshesThenSignsOut() {
        val token = GameFixture.signInAdmin()
        // With five minutes of preparation the game is still preparing when cancelled.
        val game = GameFixture.createGame(token, listOf("Ann"), prepMinutes = 5)
        TestSupport.signIn(game.players[0].email)
        // Location permission is granted so the player can open the game map.
        TestSupport.grantLocation()
        ActivityScenario.launch(MainActivity::class.java)
        rule.openEvent(game.name)
        rule.scrollClick("Начать игру")
        rule.waitText("Подготовка")
        GameFixture.call("POST", "events/${game.id}/cancel", token, emptyMap())
        rule.waitText("Игра завершена")
        // The countdown runs on the compose clock: held, it moves only as the test steps it.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Результаты").performClick()
        // The "not ready" state means the results were requested for an event that has no results
        // yet.
        stepUntil("Результаты ещё не готовы")
        // After the delete, a refresh must show the not-found message, and the countdown keeps
        // running.
        GameFixture.call("DELETE", "events/${game.id}", token)
        rule.onNodeWithText("Atjaunot").performClick()
        stepUntil("Событие не найдено")
        val left = secondsLeft()
        rule.mainClock.advanceTimeBy(10_000)
        // Ten seconds of Compose time take exactly 10 off the shown count.
        assertEquals(left - 10, secondsLeft())
        // Running out the remaining seconds signs the app out, which returns it to the sign-in
        // screen.
        rule.mainClock.advanceTimeBy(left * 1000L)
        stepUntil("Получить код")
        assertFalse(TokenStorage(TestSupport.context).isLoggedIn)
    }

    /**
     * With autoAdvance off, waitUntil alone would not move the Compose clock, so each check steps
     * it one frame first.
     */
    private fun stepUntil(text: String) = rule.waitUntil(20_000) {
        rule.mainClock.advanceTimeByFrame()
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The fourth word of the countdown label is the number of seconds left.
     */
    private fun secondsLeft() = rule.onNodeWithText("Автоматический выход через", substring = true).text.split(" ")[3].toInt()

    @Test
    fun resultsRankByTotalThenNameIgnoringCase() {
        fun row(name: String, total: Long) = EventResultRowDto(1, name, name, "#000000", total, 0, 0, 0.0, 0.0, 0.0)
        // Rows are ranked by total descending, then by name ignoring case, so Alice and bob (both
        // 30) come before Cy (25).
        val rows = ResultsViewModel.sortRows(listOf(row("Cy", 25), row("bob", 30), row("Alice", 30)))
        assertEquals(listOf("Alice", "bob", "Cy"), rows.map { it.displayName })
        // The replay's table ranks the snapshot's scores the same way; a score without its player is dropped.
        val players = listOf("Cy", "bob", "Alice").map { SnapshotPlayerDto("p$it", "u$it", it, "#000000", "active", false) }
        val scores = listOf("Cy" to 25L, "bob" to 30L, "Alice" to 30L, "ghost" to 99L).map { SnapshotScoreDto("u${it.first}", 0, 0, it.second) }
        // The "ghost" score has no player and is dropped; pCy is in the simulator set, so only Cy
        // is flagged.
        val replay = ReplayViewModel.buildResults(SnapshotPayloadDto(1, players = players, scores = scores), setOf("pCy"))
        assertEquals(listOf("Alice" to false, "bob" to false, "Cy" to true), replay.map { it.displayName to it.simulator })
    }
}
