/*
 * Tests the events list screen and holds helpers shared with other event tests. eventName,
 * createEvent and adminEvent set up events on the test backend; shown, await, absent, gone and
 * scrollTo query the semantics tree while ignoring the search field's own echo of a query. The
 * last signIn decides the stored session MainActivity opens with, so tests create events as the
 * admin and then sign in as the user under test. One test drives EventListViewModel directly
 * through a data source that blocks until released.
 */
package com.elrito.yachtquest.events

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.auth.TokenStorageSessionInfo
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Instant

/** A fresh event name. */
internal fun eventName(prefix: String) = "$prefix ${System.nanoTime()}"

/** Creates an event a day ahead through the app's repository as the stored session (an admin). */
internal fun createEvent(name: String): String = runBlocking {
    // The start is a day after the backend's own clock, which tests move forward, so the event is
    // never in the past by the server's reckoning.
    TestSupport.eventsRepository().create(
        CreateEventRequest(
            name, "Two laps", "North harbour", Instant.ofEpochMilli(TestSupport.backend.now() + 86_400_000).toString(),
            10, 30, GameZoneDto(59.30, 18.00, 59.32, 18.04),
        ),
    ).eventId
}

/** Creates an event as the admin; the stored session is the admin's afterwards. */
internal fun adminEvent(name: String): String = TestSupport.signIn(TestSupport.ADMIN).let { createEvent(name) }

/** [text] on screen, the search field's own text aside. */
internal fun shown(text: String) = hasText(text) and !hasSetTextAction()

internal fun ComposeTestRule.await(text: String) =
    waitUntil(15_000) { onAllNodes(shown(text)).fetchSemanticsNodes().isNotEmpty() }

/**
 * Checks once without waiting, so it only holds after something else has already waited for the
 * screen to settle.
 */
internal fun ComposeTestRule.absent(text: String) = assertFalse(onAllNodes(shown(text)).fetchSemanticsNodes().isNotEmpty())

/** Scrolls the one lazy list on screen to [text], waiting for it to load. */
internal fun ComposeTestRule.scrollTo(text: String) = waitUntil(15_000) {
    // performScrollToNode throws while the item is not yet in the list; the wait retries until it
    // succeeds or 15 s pass.
    runCatching { onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
}

internal fun ComposeTestRule.gone(text: String) =
    waitUntil(15_000) { onAllNodes(shown(text)).fetchSemanticsNodes().isEmpty() }

internal fun ComposeTestRule.openList(): ComposeTestRule {
    ActivityScenario.launch(MainActivity::class.java)
    await("События")
    return this
}

/** Opens the top-bar menu; with it open compose never idles on a ticking clock, so the clock stops. */
internal fun ComposeTestRule.openMenu() {
    // Auto-advance is turned off before the click, and one second is advanced by hand so the menu
    // has time to open.
    mainClock.autoAdvance = false
    onNodeWithContentDescription("Меню").performClick()
    mainClock.advanceTimeBy(1_000)
}

internal fun ComposeTestRule.menu(item: String) {
    openMenu()
    onNodeWithText(item).performClick()
    // Turned back on after the item's click; openMenu alone leaves it off, as the first test's end
    // relies on.
    mainClock.autoAdvance = true
}

@RunWith(RobolectricTestRunner::class)
// Height only: a wider window than 320dp stalls compose's idling once a popup opens beside a text field.
@Config(qualifiers = "h891dp")
class EventListScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun search(query: String) = rule.onNodeWithTag("events_search").performTextInput(query)
    /**
     * A swipe from near the top to near the bottom of the list performs the pull-to-refresh
     * gesture.
     */
    private fun pull() = rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown(startY = top + 10f, endY = bottom - 10f) }

    @Test
    fun userSeesBothTabsWithoutAdminControls() {
        val name = eventName("Regatta")
        val id = adminEvent(name)
        // Replaces the admin's session with a plain user's, which is what the list is opened with.
        TestSupport.signIn()
        rule.openList()
        rule.scrollTo(name)
        rule.onNode(shown(name)).assertIsDisplayed()
        // The user sees neither the create button nor the clone control on this event's row.
        assertFalse(rule.exists("events_create_button") || rule.exists("event_clone_$id"))
        rule.onNodeWithText("My").performClick()
        rule.await("Событий пока нет")
        rule.openMenu()
        rule.onNode(shown("Настройки")).assertExists()
        rule.absent("Пользователи")
    }

    @Test
    fun tabPickedWhileTheFirstLoadRunsIsLoadedAfterIt() {
        TestSupport.signIn()
        val gate = CompletableDeferred<Unit>()
        val asked = mutableListOf<String>()
        // Delegation sends every call but list to the real repository; list records the role and
        // blocks on gate.
        val source = object : EventsDataSource by TestSupport.eventsRepository() {
            override suspend fun list(role: String): List<EventDto> {
                asked += role
                gate.await()
                return emptyList()
            }
        }
        val viewModel = EventListViewModel(source, TokenStorageSessionInfo(TokenStorage(TestSupport.context)), TestSupport.authRepository())
        // Picked while the first load of "all" is still blocked on gate.
        viewModel.selectTab(EventRoleTab.My)
        gate.complete(Unit)
        // Running the main looper lets the pending loads finish; the recorded order shows the "my"
        // load ran after the first one.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("all", "my"), asked)
    }

    @Test
    fun failedFirstLoadShowsItsText() {
        TestSupport.signIn()
        // The server session ends before the screen opens, so the first load fails and its error
        // text is shown with a retry button.
        runBlocking { TestSupport.authRepository().apiLogout() }
        rule.openList()
        rule.await("Сессия истекла, войдите снова")
        rule.onNodeWithText("Повторить").assertIsDisplayed()
    }

    @Test
    fun searchFiltersRowsAndClearEmptiesIt() {
        // A unique tag keeps events made by other tests out of the search results.
        val tag = System.nanoTime().toString()
        adminEvent("Alpha $tag")
        createEvent("Bravo $tag")
        rule.openList()
        // The lowercase query still finds "Alpha", so the search ignores case.
        search("alpha $tag")
        rule.await("Alpha $tag")
        rule.absent("Bravo $tag")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithTag("events_search").assert(
            SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")),
        )
        // With the query cleared, the filtered-out event can be scrolled to again.
        rule.scrollTo("Bravo $tag")
    }

    @Test
    fun pullReloadsAndABackgroundFailureKeepsTheRows() {
        val name = eventName("Late")
        TestSupport.signIn(TestSupport.ADMIN)
        rule.openList()
        search(name)
        // The event is created only after the search showed no results, so only a reload can make
        // it appear.
        rule.await("Ничего не найдено")
        createEvent(name)
        pull()
        rule.await(name)
        rule.waitForIdle()
        // The call first renews the tokens should the stand-in's clock (virtual time here) have let them lapse.
        runBlocking { TestSupport.eventsRepository().list("my"); TestSupport.authRepository().apiLogout() }
        pull()
        // Idling inside the condition lets the main looper take the failed call's answer.
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowLog.getLogsForTag("EventListVM").any { "refresh FAIL" in it.msg } }
        // After the failed refresh the earlier rows stay, and no session-expired message replaces
        // them.
        rule.onNode(shown(name)).assertIsDisplayed()
        rule.absent("Сессия истекла, войдите снова")
    }

    @Test
    fun logoutAsksThenReturnsToSignIn() {
        TestSupport.signIn()
        rule.openList()
        rule.onNodeWithTag("events_logout_button").performClick()
        // Cancel closes the dialog without signing out.
        rule.onNodeWithText("Отмена").performClick()
        rule.gone("Выйти из аккаунта?")
        rule.onNodeWithTag("events_logout_button").performClick()
        rule.onNodeWithTag("events_logout_confirm").performClick()
        rule.await("Получить код")
        // Confirming clears the stored session as well as returning to the sign-in screen.
        assertFalse(TokenStorage(TestSupport.context).isLoggedIn)
    }
}

/**
 * Checks once, without waiting, whether any node has the test tag.
 */
internal fun ComposeTestRule.exists(tag: String) =
    onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()
