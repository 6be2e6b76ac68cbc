/*
 * Runs the admin's metrics and users screens from MainActivity against the test backend, with
 * GameFixture setting up the server's state, and checks the metric formatting helpers directly.
 * Each UI test signs the admin in first, so the app opens on the events list, and reaches the
 * screen through the top-bar menu. A change made on the server between two loads shows that the
 * refresh button fetches again and that back returns to the list.
 */
package com.elrito.yachtquest.admin

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.network.dto.MetricFamily
import com.elrito.yachtquest.data.network.dto.MetricValue
import com.elrito.yachtquest.results.GameFixture
import com.elrito.yachtquest.results.text
import com.elrito.yachtquest.results.waitText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AdminScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    /** The admin's way in: the events list menu. */
    private fun openFromMenu(item: String) {
        // The menu exists only once the events list has loaded, which can take up to 20 s here.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("События").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Меню").performClick()
        rule.onNodeWithText(item).performClick()
    }

    /**
     * Reads the number shown beside the "GPS отклонено" label: the second child of the label's
     * parent row, parsed as an integer.
     */
    private fun rejected() = rule.onNodeWithText("GPS отклонено").onParent().onChildAt(1).text.toInt()

    @Test
    fun metricsDashboardRefreshesAndGoesBack() {
        val token = GameFixture.signInAdmin()
        val game = GameFixture.createGame(token, listOf("Ann"))
        ActivityScenario.launch(MainActivity::class.java)
        openFromMenu("Метрики сервера")
        rule.waitText("backend-stand-in")
        // Read before sending, so the check below is relative to whatever earlier tests have
        // already counted on the shared backend.
        val before = rejected()
        // A point outside the globe is refused and counted by the server.
        assertEquals(listOf(false), GameFixture.sendPoints(game.id, game.players[0], listOf(Triple(game.start, 100.0, 24.0))))
        rule.onNodeWithContentDescription("Обновить").performClick()
        rule.waitUntil(20_000) { rejected() == before + 1 }
        rule.onNodeWithContentDescription("Назад").performClick()
        // "Поиск" belongs to the events list, so its presence shows that back returned there.
        rule.waitText("Поиск")
    }

    @Test
    fun usersListShowsACardEachRefreshesAndGoesBack() {
        GameFixture.signInAdmin()
        ActivityScenario.launch(MainActivity::class.java)
        openFromMenu("Пользователи")
        rule.waitText(TestSupport.ADMIN)
        val email = TestSupport.newEmail()
        GameFixture.newPlayer(email)
        rule.onNodeWithContentDescription("Обновить").performClick()
        // The list is lazy, so the new card may not be composed until it is scrolled to; scrolling
        // throws until the refreshed data holds the email, and the wait retries until it succeeds.
        rule.waitUntil(20_000) {
            runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(email)) }.isSuccess
        }
        // One card each shows that the refresh replaced the list instead of appending to it.
        rule.onAllNodesWithText(email).assertCountEquals(1)
        rule.onAllNodesWithText(TestSupport.ADMIN).assertCountEquals(1)
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitText("Поиск")
    }

    @Test
    fun bothScreensShowTheLoadErrorWhenTheServerEndsTheSession() {
        val token = GameFixture.signInAdmin()
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitText("Поиск")
        // Ends the session on the server while the app still holds its tokens, so both screens'
        // loads come back with 401.
        GameFixture.call("POST", "auth/logout", token, emptyMap())
        openFromMenu("Метрики сервера")
        rule.waitText("HTTP 401", substring = true)
        // Back to the list first, since the second screen is also opened from the list's menu.
        rule.onNodeWithContentDescription("Назад").performClick()
        openFromMenu("Пользователи")
        rule.waitText("HTTP 401", substring = true)
    }

    @Test
    fun metricHelpers() {
        fun bucket(le: String, v: Double) = MetricValue(v, mapOf("le" to le))
        // The buckets are out of order by le, so the expected values hold only if they are taken
        // in ascending order of le.
        val h = MetricFamily("h", "", "histogram", listOf(
            bucket("0.25", 50.0), bucket("0.005", 10.0), bucket("2.5", 99.0), bucket("10", 100.0), bucket("+Inf", 100.0),
        ))
        // The total is the +Inf count, 100; half of it, 50, is first reached at le 0.25 s, giving
        // "250ms".
        assertEquals("250ms", formatHistogramPercentile(h, 0.5))
        // 99 of 100 is first reached at le 2.5 s, shown in whole seconds as "2с".
        assertEquals("2с", formatHistogramPercentile(h, 0.99))
        assertEquals("<1ms", formatHistogramPercentile(h.copy(values = listOf(bucket("0.0001", 5.0), bucket("+Inf", 5.0))), 0.5))
        // Only 1 of 4 falls under 0.25 s, so the median lies in the +Inf bucket and is shown as
        // above the last finite bound.
        assertEquals(">250ms", formatHistogramPercentile(h.copy(values = listOf(bucket("0.25", 1.0), bucket("+Inf", 4.0))), 0.5))
        assertEquals("0ms", formatHistogramPercentile(h.copy(values = listOf(bucket("+Inf", 0.0))), 0.5))
        // With no +Inf bucket there is no total, and the result is "—".
        assertEquals("—", formatHistogramPercentile(h.copy(values = listOf(bucket("1", 3.0))), 0.5))
        // 999.9 gives "999" and 1_999_999 gives "1M", so values are truncated, not rounded; null
        // gives "—".
        assertEquals(listOf("—", "999", "999K", "1M"), listOf(null, 999.9, 999_999.0, 1_999_999.0).map(::formatCount))
        // 90_061 s is 86_400 + 3_600 + 60 + 1, which is one day, one hour and one minute; the
        // leftover second is not shown.
        assertEquals("1д 1ч 1м", formatUptime(90_061))
    }
}
