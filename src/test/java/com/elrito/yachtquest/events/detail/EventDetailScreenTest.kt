/*
 * Tests the event detail screen against the test backend. Top-level helpers sign users in through
 * TestSupport and create, join and inspect events through the repository, so each test sets its
 * data up before the UI opens. Each test then launches MainActivity, searches the events list for
 * a unique event name and opens its card. Launched scenarios go into a file-level list that @After
 * closes and clears. Time-dependent behaviour is driven by moving the backend's clock with
 * advanceClock and the main looper's clock with idleFor, so countdowns, refreshes and
 * recalculation polls run without real waiting.
 */
package com.elrito.yachtquest.events.detail

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.elrito.yachtquest.data.events.EventsError
import com.elrito.yachtquest.data.events.EventsDataSource
import com.elrito.yachtquest.data.auth.TokenStorageSessionInfo
import com.elrito.yachtquest.data.network.dto.RecalculateProgressDto
import com.elrito.yachtquest.data.socket.SocketGatewayImpl
import com.elrito.yachtquest.data.time.ServerClock
import com.elrito.yachtquest.events.EventDetailViewModel
import androidx.lifecycle.SavedStateHandle
import java.io.IOException
import org.junit.Assert.assertEquals
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.CreateEventResponse
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.JoinEventRequest
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Milliseconds in a minute.
 */
private const val MIN = 60_000L

/** Signs [email] in and answers the user's id. */
private fun signIn(email: String = TestSupport.newEmail()): String {
    TestSupport.signIn(email)
    // The non-null assertion fails the test if the session holds no user id after signing in.
    return TokenStorage(TestSupport.context).userId!!
}

/** An event of the signed-in admin, starting at [startMs] on the stand-in's clock. */
private fun createEvent(
    name: String, startMs: Long, prep: Int = 10, game: Int = 30, participants: List<String>? = null, teams: Int? = null,
): CreateEventResponse = runBlocking {
    // Sending null participants leaves the event with none; team mode is switched on exactly when
    // a team count is given. Every event gets the same fixed zone.
    TestSupport.eventsRepository().create(
        CreateEventRequest(
            name, "Описание $name", "Гавань", Instant.ofEpochMilli(startMs).toString(), prep, game,
            GameZoneDto(59.0, 24.0, 59.01, 24.02), participantIds = participants, teamMode = teams != null, teamCount = teams,
        ),
    )
}

/** Signs the admin in and creates an event named after [prefix], an hour ahead; answers its name and the reply. */
private fun adminEvent(prefix: String, participants: List<String>? = null, teams: Int? = null): Pair<String, CreateEventResponse> {
    // Signing in as admin here means the rest of the test keeps the admin session unless it signs
    // in again.
    signIn(TestSupport.ADMIN)
    val name = "$prefix ${System.nanoTime()}"
    // The nanoTime suffix keeps the name unique, so the list search shows only this event.
    return name to createEvent(name, backend.now() + 60 * MIN, participants = participants, teams = teams)
}

/**
 * Joins as whichever user is currently signed in.
 */
private fun join(id: String, code: String, name: String? = null) =
    runBlocking { TestSupport.eventsRepository().join(id, JoinEventRequest(code, true, name)) }

/** Whether [text] shows, the screen's list scrolled to it first. */
private fun ComposeTestRule.has(text: String): Boolean {
    // Scrolls only when the text is not yet shown and the screen has exactly one scrollable list.
    // runCatching drops the failure when the list does not hold the text, and the result is taken
    // from a fresh lookup.
    val m = hasText(text, substring = true)
    val lists = onAllNodes(hasScrollToNodeAction())
    if (onAllNodes(m).fetchSemanticsNodes().isEmpty() && lists.fetchSemanticsNodes().size == 1) {
        runCatching { lists[0].performScrollToNode(m) }
    }
    return onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
}

/**
 * The assertion uses the text as its message, so a missing button fails with its label instead of
 * a bare node-not-found error.
 */
private fun ComposeTestRule.tap(text: String) {
    assertTrue(text, has(text))
    onNodeWithText(text).performClick()
}

/** Waits for [text], moving the main looper's clock [stepMs] a round (the screen's timers run on it). */
private fun ComposeTestRule.await(text: String, stepMs: Long = 0, timeoutMs: Long = 15_000) = waitUntil(timeoutMs) {
    if (stepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS)
    has(text)
}

/**
 * The search field also holds the typed name, so a card is a clickable node with the name and no
 * text input.
 */
private fun card(name: String) = hasText(name) and hasClickAction() and !hasSetTextAction()
/**
 * A text field recognised by the label text it carries.
 */
private fun field(label: String) = hasSetTextAction() and hasText(label)

/**
 * A missing participants list counts as empty.
 */
private fun participants(eventId: String) =
    runBlocking { TestSupport.eventsRepository().getById(eventId) }.participants.orEmpty()

/** The activities a test started; closed after it, so no map or screen outlives its test. */
private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts the app as the stored session and finds [name] in the events list. */
private fun ComposeTestRule.openList(name: String): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java).also(scenarios::add)
    // The search field is the first text input to appear, which shows that the list screen is
    // ready.
    waitUntil(15_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag("events_search").performTextInput(name)
    waitUntil(15_000) { onAllNodes(card(name)).fetchSemanticsNodes().isNotEmpty() }
    return scenario
}

/** Opens [name] from the events list. */
private fun ComposeTestRule.openDetail(name: String) = openList(name).also {
    // "Расписание" appears once the detail screen has loaded the event.
    onNode(card(name)).performClick()
    await("Расписание")
}

/**
 * The node's vertical position in the root, used to check the order in which rows appear.
 */
private fun ComposeTestRule.top(text: String) = onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class EventDetailScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @After
    fun close() {
        scenarios.forEach { it.close() }
        scenarios.clear()
    }

    @Test
    fun eventLoadsCountsDownOnServerTimeAndRefreshesOnItsTimer() {
        val firstEmail = TestSupport.newEmail()
        // The first user is put into the event at creation; a second user joins later under the
        // name "Второй".
        val first = signIn(firstEmail)
        signIn(TestSupport.ADMIN)
        val name = "Загрузка ${System.nanoTime()}"
        val start = backend.now() + 60 * MIN
        val event = createEvent(name, start, participants = listOf(first))
        signIn()
        join(event.eventId, event.inviteCode, "Второй")
        signIn(TestSupport.ADMIN)
        // 10.5 minutes before the start on the server's clock, whatever the device's clock says.
        backend.advanceClock(start - backend.now() - 630_000)
        rule.openDetail(name)
        // With 630 000 ms, or 10.5 minutes, left, the countdown shows "11м"; each round moves the
        // looper a second so the screen's timer ticks.
        rule.await("11м", stepMs = 1_000)
        listOf("Описание $name", "Место: Гавань", "Подготовка: 10 мин", "Игра: 30 мин", "Участники (2)").forEach {
            assertTrue(it, rule.has(it))
        }
        assertTrue(rule.has("Второй"))
        // The participant given at creation is listed above the one who joined later.
        assertTrue(rule.top(firstEmail.substringBefore('@')) < rule.top("Второй"))
        // Reloaded now with the synced clock, the screen refreshes itself at the start.
        rule.onNodeWithContentDescription("Обновить").performClick()
        // Eleven minutes takes the backend past the start, which was 10.5 minutes away; stepping
        // the looper 30 s a round lets the screen's own timer notice and switch to preparation.
        backend.advanceClock(11 * MIN)
        rule.await("Подготовка. До старта", stepMs = 30_000)
    }

    @Test
    fun missingEventShowsItsError() {
        val (name, event) = adminEvent("Пропавшее")
        rule.openList(name)
        // The event is deleted after its card is already listed, so opening the card loads an
        // event that no longer exists.
        runBlocking { TestSupport.eventsRepository().deleteEvent(event.eventId) }
        rule.onNode(card(name)).performClick()
        rule.await("Событие не найдено")
        rule.onNodeWithText("Повторить").assertExists()
    }

    @Test
    fun joinsWithTheInviteCodeAndADisplayName() {
        val (name, event) = adminEvent("Вступление")
        signIn()
        rule.openDetail(name)
        rule.onNode(field("Имя в игре")).performTextInput("Шкипер")
        rule.onNode(field("Код приглашения")).performTextInput("zzzzzz")
        rule.tap("Вступить")
        // Consent is checked first: before the toggle is on, joining fails even with a wrong code.
        rule.await("Согласие на трансляцию обязательно")
        rule.onNode(isToggleable()).performClick()
        rule.tap("Вступить")
        rule.await("Неверный код приглашения")
        // The code is typed in lower case with spaces around it and must still be accepted.
        rule.onNode(field("Код приглашения")).performTextReplacement(" ${event.inviteCode.lowercase()} ")
        rule.tap("Вступить")
        rule.await("Участники (1)")
        rule.onNodeWithText("Шкипер").assertExists()
        // Once joined, the join button is gone and the chosen display name is listed.
        rule.onNodeWithText("Вступить").assertDoesNotExist()
    }

    @Test
    fun adminApprovesOrRejectsRequestsToJoin() {
        val (name, event) = adminEvent("Заявки")
        signIn()
        // One request goes through the UI; that activity is then closed and the list cleared so it
        // does not stay open while the admin's screen runs.
        val asking = rule.openDetail(name)
        rule.onNode(field("Имя в игре")).performTextInput("Просящий")
        rule.tap("Запрос на участие")
        rule.await("Запрос отправлен")
        asking.close()
        scenarios.clear()
        signIn()
        // The second request is sent through the repository under another user.
        runBlocking { TestSupport.eventsRepository().joinRequest(event.eventId, "Отказник") }
        signIn(TestSupport.ADMIN)
        rule.openDetail(name)
        rule.await("Заявки на участие (2)")
        assertTrue(rule.has("Принять"))
        // Accepting the first request makes one participant; the remaining request is rejected
        // next.
        rule.onAllNodesWithText("Принять")[0].performClick()
        rule.await("Участники (1)")
        rule.tap("Отклонить")
        rule.await("rejected")
        assertTrue(rule.has("approved"))
        // Only the accepted request became a participant.
        assertEquals(listOf("Просящий"), participants(event.eventId).map { it.displayName })
    }

    @Test
    fun startGameJoinsANonParticipantThenOpensTheMap() {
        TestSupport.grantLocation()
        val (name, event) = adminEvent("Старт")
        // The admin is not a participant of the new event; starting the game must add exactly this
        // user.
        val admin = TokenStorage(TestSupport.context).userId
        rule.openDetail(name)
        rule.tap("Начать игру")
        // The map's zoom-in button appearing shows that the map screen opened.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Приблизить").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(admin), participants(event.eventId).map { it.userId })
    }

    @Test
    fun adminCopiesTheCodeSharesALinkAndSetsBotAndTeam() {
        val member = signIn()
        val (name, event) = adminEvent("Управление", participants = listOf(member), teams = 2)
        rule.openDetail(name)
        rule.onNodeWithText(event.inviteCode).assertExists()
        rule.onNodeWithContentDescription("Копировать код").performClick()
        rule.await("Скопировано")
        val clipboard = TestSupport.context.getSystemService(ClipboardManager::class.java)!!
        assertEquals(event.inviteCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.tap("Поделиться ссылкой")
        // The share link contains "/watch/", and sharing starts a chooser.
        rule.await("/watch/")
        val chooser = shadowOf(TestSupport.context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The member has never connected, so the screen shows them offline.
        assertTrue(rule.has("не в сети"))
        // The only switch on screen turns the member into a bot.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        rule.await("· бот")
        rule.onNode(hasText("2") and hasClickAction()).performClick()
        rule.await("команда 2")
        // Both changes reach the backend for the single participant.
        val p = participants(event.eventId).single()
        assertTrue(p.simulator)
        assertEquals(2, p.team)
    }

    @Test
    fun adminShortensTheEndThenFinishesAfterConfirming() {
        signIn(TestSupport.ADMIN)
        val name = "Сокращение ${System.nanoTime()}"
        // The end (start + 10 + 30 minutes) falls on minute 32 of an hour, local time.
        val zone = ZoneId.systemDefault()
        // The end is start + 10 + 30 minutes, taken about 50 minutes ahead and trimmed to whole
        // minutes.
        var end = LocalDateTime.ofInstant(Instant.ofEpochMilli(backend.now() + 50 * MIN), zone).withSecond(0).withNano(0)
        // Adds 0 to 59 minutes to reach minute 32; for minute 50, (32 − 50 + 60) % 60 = 42
        // minutes, which gives minute 32 of the next hour.
        end = end.plusMinutes(((32 - end.minute) + 60L) % 60)
        val endMs = end.atZone(zone).toInstant().toEpochMilli()
        val event = createEvent(name, endMs - 40 * MIN)
        // The backend is moved to one minute after the start, so the game is running while the end
        // is shortened.
        backend.advanceClock(endMs - 39 * MIN - backend.now())
        rule.openDetail(name)
        rule.tap("Сократить событие")
        rule.await("Новое время окончания")
        // The dialog shows the current end as HH:mm; its minute picker then sets 15.
        rule.onNodeWithText(end.format(DateTimeFormatter.ofPattern("HH:mm"))).performClick()
        rule.onNode(hasContentDescription("Select minutes") and hasClickAction()).performClick()
        rule.onNode(hasContentDescription("15 minutes")).performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Применить").performClick()
        rule.waitUntil(10_000) { runBlocking { TestSupport.eventsRepository().getById(event.eventId) }.endsAt != null }
        // Minute 15 of the same hour is 17 minutes before minute 32, and still after the backend's
        // current time of end − 39 minutes.
        assertEquals(Instant.ofEpochMilli(endMs - 17 * MIN), Instant.parse(runBlocking { TestSupport.eventsRepository().getById(event.eventId) }.endsAt))
        rule.tap("Завершить событие")
        rule.await("Завершить событие?")
        rule.onNodeWithText("Завершить").performClick()
        rule.await("Событие завершено")
        // The finished status is shown as "finished_by_admin".
        rule.await("finished_by_admin")
    }

    @Test
    fun adminCancelsAfterConfirmingThenDeletesBackToTheList() {
        val (name, event) = adminEvent("Отмена")
        rule.openDetail(name)
        rule.tap("Завершить событие")
        // Choosing "Назад" closes the confirmation without ending anything.
        rule.onNodeWithText("Назад").performClick()
        rule.onNodeWithText("Завершить событие?").assertDoesNotExist()
        rule.tap("Завершить событие")
        rule.onNodeWithText("Отменить игру").performClick()
        rule.await("Событие отменено")
        rule.tap("Удалить событие")
        rule.await("Событие удалено")
        rule.onNode(card(name)).assertDoesNotExist()
        // Deleting removes the event from the backend, whose lookup now fails with NotFound.
        assertTrue(runCatching { runBlocking { TestSupport.eventsRepository().getById(event.eventId) } }.exceptionOrNull() is EventsError.NotFound)
    }

    @Test
    fun recalculationPickedUpOnLoadEndsWithTheErrorOfAFailedPoll() {
        signIn(TestSupport.ADMIN)
        // Starting in one minute with 1 + 2 minutes of play, the event is over once the clock has
        // moved five minutes.
        val event = createEvent("Пересчёт ${System.nanoTime()}", backend.now() + MIN, prep = 1, game = 2)
        backend.advanceClock(5 * MIN)
        var polls = 0
        val offline = EventsError.Network(IOException("offline"))
        // Delegates everything to the repository except recalculateProgress: its first poll
        // reports a recalculation still running at 1 of 4, and every later poll throws the network
        // error.
        val source = object : EventsDataSource by TestSupport.eventsRepository() {
            override suspend fun recalculateProgress(id: String) =
                if (polls++ == 0) RecalculateProgressDto(running = true, done = 1, total = 4, status = "running") else throw offline
        }
        val gateway = SocketGatewayImpl(TokenStorage(TestSupport.context), ServerClock())
        // The view model is built directly with the delegating source, so the test reads its state
        // without any screen.
        val viewModel = EventDetailViewModel(
            SavedStateHandle(mapOf("eventId" to event.eventId)), source,
            TokenStorageSessionInfo(TokenStorage(TestSupport.context)), gateway, ServerClock(),
        )
        // Idles the looper 100 ms a round until a second poll has run and failed.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            polls >= 2
        }
        // Disconnecting the socket gateway stops its work once the test is done with it.
        gateway.disconnect()
        val state = viewModel.state.value
        // The failed poll ends the recalculation: it is no longer running, shows no progress and
        // carries the error's message.
        assertEquals(listOf(false, null, offline.message), listOf(state.recalculating, state.recalcProgress, state.recalculateMessage))
    }

    @Test
    fun finishedEventRecalculatesAndOpensResultsAndReplay() {
        signIn(TestSupport.ADMIN)
        val name = "Итоги ${System.nanoTime()}"
        createEvent(name, backend.now() + MIN, prep = 1, game = 2)
        backend.advanceClock(5 * MIN)
        rule.openDetail(name)
        rule.await("Событие завершено")
        rule.tap("Пересчитать результат игры")
        // Recalculation progress arrives through polls, so the looper is stepped 500 ms a round
        // until the final count shows.
        rule.await("Пересчитано: 120 тиков", stepMs = 500)
        rule.tap("Результаты")
        rule.await("Rezultāti")
        // Back returns from the results screen to the event detail, where the replay action is
        // available.
        Espresso.pressBack()
        rule.await("Повторить событие")
        rule.tap("Повторить событие")
        rule.await("Скорость:")
    }
}
