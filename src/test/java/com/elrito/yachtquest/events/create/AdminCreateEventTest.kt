/*
 * Drives the admin's create and clone wizard through MainActivity. Each test signs in as admin,
 * launches the activity and opens the wizard from the events list, except the clone test, which
 * opens it from an existing event's clone button. A test moves between steps either with the Next
 * button, which validates the current step, or by tapping a label in the step indicator. The zone
 * tests find the osmdroid MapView in the activity's view tree, send raw touch events at marker
 * pixels, and compare the markers and the width and height fields with zoneSidesMeters. The
 * scenario field holds the launched activity so that close() can end it.
 */
package com.elrito.yachtquest.events.create

import android.graphics.Point
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.common.map.zoneSidesMeters
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.network.dto.CreateEventParticipantDto
import com.elrito.yachtquest.data.network.dto.CreateEventRequest
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.events.screens.components.requestLocation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant
import java.util.TimeZone
import kotlin.math.roundToInt

/** The create / clone wizard, reached from the events list as an admin reaches it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h891dp")
class AdminCreateEventTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Set by openWizard or by the clone test; stays null when a test launches no activity, in
     * which case close() does nothing.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    // An activity left open would run on into the next test and keep compose from idling there.
    @After fun close() = scenario?.close() ?: Unit

    private fun tag(t: String) = rule.onNodeWithTag(t)
    /**
     * Content loads asynchronously, so helpers poll for up to 15 seconds until at least one node
     * matches, and only then assert.
     */
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(15_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    private fun waitTag(t: String) = waitFor(SemanticsMatcher.expectValue(SemanticsProperties.TestTag, t))
    /**
     * Reads the raw editable text of a field, so numeric fields are compared as plain strings such
     * as "500".
     */
    private fun value(t: String) = tag(t).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
    /**
     * Matches a test tag by prefix, for tags that carry a suffix this test does not know, such as
     * the participant name field's.
     */
    private fun tagStarts(p: String) = SemanticsMatcher("tag $p*") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(p) == true }
    private fun next() = tag("create_event_next").performClick()
    /**
     * Scrolls the indicator to the label, then clicks only a node with that text inside the
     * indicator, so the same text elsewhere on screen is never clicked.
     */
    private fun step(label: String) {
        tag("create_event_steps").performScrollToNode(hasText(label))
        rule.onNode(hasText(label) and hasAnyAncestor(hasTestTag("create_event_steps"))).performClick()
    }

    /**
     * Signs in as admin before launch so the activity starts with the admin session. It records
     * the scenario for close() and waits for the create button before clicking it. The typed name
     * lets later steps pass the name check; an empty name is passed when a test wants the
     * validation error.
     */
    private fun openWizard(name: String = "Регата"): ActivityScenario<MainActivity> {
        TestSupport.signIn(TestSupport.ADMIN)
        return ActivityScenario.launch(MainActivity::class.java).also {
            scenario = it
            waitTag("events_create_button")
            tag("events_create_button").performClick()
            waitTag("create_event_name")
            tag("create_event_name").performTextInput(name)
        }
    }

    @Test
    fun nextValidatesEachStepAndTheIndicatorJumps() {
        // The saved default zone is restored in the finally block so that later tests run in their
        // usual zone.
        val zone = TimeZone.getDefault()
        // West of UTC the date picker's UTC-midnight day must still give the picked local day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            openWizard("")
            // Captures the default start summary before any picker is touched; confirming both
            // pickers with OK unchanged must give back exactly this text on the review step.
            val start = rule.onNode(hasText("Старт: ", substring = true)).fetchSemanticsNode()
                .config[SemanticsProperties.Text].single().text
            // With an empty name, Next stays on the first step and shows the name error.
            next()
            rule.onNodeWithText("Введите название").assertExists()
            tag("create_event_name").performTextInput("Регата")
            tag("create_event_description").performTextInput("Вокруг маяка")
            tag("create_event_place").performTextInput("Залив")
            tag("create_event_start_date").performClick()
            rule.onNodeWithText("OK").performClick()
            tag("create_event_start_time").performClick()
            rule.onNodeWithText("OK").performClick()
            next()
            // A preparation time of 0 is rejected: after Next the field carries the Error
            // semantics property instead of the wizard moving on.
            tag("create_event_prep").performTextReplacement("0")
            next()
            tag("create_event_prep").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
            tag("create_event_prep").performTextReplacement("5")
            next()
            // The zone width field appearing shows that the wizard got past the time step.
            waitTag("zone_width")
            step("Проверка")
            rule.onNodeWithText(start).assertExists()
            rule.onNodeWithText("Место: Залив").assertExists()
            rule.onNodeWithText("Подготовка: 5 мин").assertExists()
            // Returning through the indicator keeps what was typed earlier in the description.
            step("Основное")
            tag("create_event_description").assertTextContains("Вокруг маяка")
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun proximityIsClampedToItsBounds() {
        openWizard()
        step("Прочее")
        tag("create_event_proximity_distance").performTextReplacement("1000")
        tag("create_event_proximity_distance").performImeAction()
        tag("create_event_proximity_penalty").performTextReplacement("2")
        tag("create_event_proximity_penalty").performImeAction()
        tag("create_event_proximity_distance").assertTextContains("500")
        next()
        rule.onNodeWithText("Сближение: 500 м, штраф 5 с").assertExists()
    }

    /**
     * waitForIdle lets the map be composed and laid out first; onActivity walks the decor view on
     * the main thread, and the non-null assertion fails if no MapView exists.
     */
    private fun ActivityScenario<MainActivity>.map(): MapView {
        rule.waitForIdle()
        var map: MapView? = null
        onActivity { map = find(it.window.decorView) }
        return map!!
    }

    /**
     * Depth-first search of the view tree that returns the first MapView found, or null.
     */
    private fun find(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    /**
     * Looks up a marker by its title among the map overlays; first throws if no marker has that
     * title.
     */
    private fun MapView.marker(title: String) = overlays.filterIsInstance<Marker>().first { it.title == title }.position
    /**
     * Converts the marker's geographic position to screen pixels using the map's current
     * projection.
     */
    private fun MapView.px(title: String): Point = projection.toPixels(marker(title), null)
    /**
     * Every event of one gesture is given the same downTime, which is how MotionEvent ties the
     * events of a gesture together.
     */
    private fun MapView.touch(action: Int, x: Int, y: Int, down: Long) =
        dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0))

    /**
     * Sends DOWN, a move to the halfway point, a move to the end point, and UP. It returns the
     * geographic point under the end pixel, which callers compare with where the dragged marker
     * ended up.
     */
    private fun MapView.drag(from: Point, dx: Int, dy: Int): GeoPoint {
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, from.x, from.y, down)
        touch(MotionEvent.ACTION_MOVE, from.x + dx / 2, from.y + dy / 2, down)
        touch(MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy, down)
        val target = projection.fromPixels(from.x + dx, from.y + dy) as GeoPoint
        touch(MotionEvent.ACTION_UP, from.x + dx, from.y + dy, down)
        rule.waitForIdle()
        return target
    }

    /**
     * The default tolerance of 1e-5 degrees is about a metre of latitude.
     */
    private fun assertNear(expected: GeoPoint, actual: GeoPoint, tolerance: Double = 1e-5) {
        assertEquals(expected.latitude, actual.latitude, tolerance)
        assertEquals(expected.longitude, actual.longitude, tolerance)
    }

    /** The width and height fields show the sides of the box the corner markers draw. */
    private fun MapView.assertSidesFollowMarkers() {
        val nw = marker(NW)
        val se = marker(SE)
        // The arguments are south, west, north and east, taken from the two corners; as
        // MapUtilsTest shows, zoneSidesMeters(0.0, 0.0, 0.01, 0.02) gives a width of 0.02° of
        // longitude and a height of 0.01° of latitude.
        val sides = zoneSidesMeters(se.latitude, nw.longitude, nw.latitude, se.longitude)
        assertEquals(sides.widthM.roundToInt().toString(), value("zone_width"))
        assertEquals(sides.heightM.roundToInt().toString(), value("zone_height"))
    }

    @Test
    fun zoneFollowsCornerAndCentreDragsAndLongPress() {
        val scenario = openWizard()
        step("Зона")
        val map = scenario.map()
        // Dragging the north-west corner 40 px left and 30 px up moves that corner to the drop
        // point, and the size fields follow the new box.
        assertNear(map.drag(map.px(NW), -40, -30), map.marker(NW))
        map.assertSidesFollowMarkers()

        val width = value("zone_width")
        val height = value("zone_height")
        // Dragging the centre marker moves the whole zone, so the width and height fields must not
        // change.
        assertNear(map.drag(map.px(CENTRE), 30, 20), map.marker(CENTRE))
        assertEquals(width, value("zone_width"))
        assertEquals(height, value("zone_height"))

        // A point a sixth of the way in from the map's top-left corner, which lies inside the view
        // but away from the markers just moved.
        val x = map.width / 6
        val y = map.height / 6
        val down = SystemClock.uptimeMillis()
        map.touch(MotionEvent.ACTION_DOWN, x, y, down)
        // Moving the main looper's clock one second between DOWN and UP turns the touch into a
        // long press rather than a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        map.touch(MotionEvent.ACTION_UP, x, y, down)
        rule.waitForIdle()
        // A long press recentres the zone on the pressed point and keeps its size.
        assertNear(map.projection.fromPixels(x, y) as GeoPoint, map.marker(CENTRE))
        assertEquals(width, value("zone_width"))
        map.assertSidesFollowMarkers()
    }

    @Test
    fun zoneCentresOnMyLocationAndTakesTypedSides() {
        // Location permission is granted before launch so the my-location button can request a
        // fix.
        TestSupport.grantLocation()
        val scenario = openWizard()
        step("Время")
        // The map waits 5 s for a fix; the clock is moved by hand until the fix is in.
        rule.mainClock.autoAdvance = false
        // From the time step, Next leads to the zone step with its map.
        next()
        rule.mainClock.advanceTimeBy(500)
        val map = scenario.map()
        rule.onNodeWithContentDescription("Моё местоположение").performClick()
        rule.mainClock.advanceTimeByFrame()
        TestSupport.giveFix(59.3, 18.0)
        // Each round idles the looper by 100 ms and advances one frame, until the map shows the
        // "Вы здесь" marker for the fix.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.mainClock.advanceTimeByFrame()
            map.overlays.any { it is Marker && it.title == "Вы здесь" }
        }
        // One more second on the looper lets queued work finish before automatic frames are turned
        // back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
        val fix = GeoPoint(59.3, 18.0)
        assertNear(fix, map.marker("Вы здесь"))
        assertNear(fix, map.marker(CENTRE))
        assertNear(fix, map.mapCenter as GeoPoint, 1e-4)
        // The zone defaults to 500 m sides around the fix.
        assertEquals("500", value("zone_width"))

        tag("zone_unit_NM").performClick()
        // Switching to nautical miles converts 500 m to 500 / 1852 ≈ 0.27.
        assertEquals("0.27", value("zone_width"))
        tag("zone_width").performTextReplacement("1")
        tag("zone_height").performTextReplacement("5")
        tag("zone_height").performImeAction()
        // 5 NM is 9260 m, over the 5556 m limit, so the height is cut down to 5556 m and the
        // notice explains why.
        tag("zone_notice").assertTextEquals("Сторона зоны не может быть больше 5556 м — значение уменьшено")
        tag("zone_unit_METERS").performClick()
        // Back in metres, 1 NM shows as 1852; the markers must match the typed sides too.
        assertEquals("1852", value("zone_width"))
        assertEquals("5556", value("zone_height"))
        map.assertSidesFollowMarkers()
    }

    @Test
    fun myLocationWithoutAFixGivesUpAndDropsItsRequest() {
        TestSupport.grantLocation()
        val manager = TestSupport.context.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertNull(runBlocking { requestLocation(TestSupport.context) })
        assertEquals(emptyList<Any>(), shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
    }

    @Test
    fun participantsLoadFilterAndTakeBotNameColourAndTeam() {
        // Both crew accounts are created by signing them in before openWizard switches to the
        // admin.
        val a = TestSupport.signIn(TestSupport.newEmail("crew"))
        val b = TestSupport.signIn(TestSupport.newEmail("crew"))
        openWizard()
        step("Участники")
        // Filters by the email's local part and waits for the full address to show.
        val filter = { email: String ->
            tag("participant_filter").performTextReplacement(email.substringBefore('@'))
            waitFor(hasText(email))
        }
        filter(a)
        // The filter for one user hides the other.
        rule.onNodeWithText(b).assertDoesNotExist()
        rule.onNodeWithText(a).performClick()
        rule.onNodeWithText("Бот").performClick().assertIsSelected()
        rule.onNodeWithContentDescription("Настройки участника").performClick()
        rule.onNode(tagStarts("participant_name_field_")).performTextReplacement("Капитан")
        // The colour picked for one participant is no longer offered to another, so the second
        // participant gets a different one.
        tag("participant_color_#e53935").performClick().assertIsSelected()

        filter(b)
        rule.onNodeWithText(b).performClick()
        rule.onNodeWithContentDescription("Настройки участника").performClick()
        tag("participant_color_#e53935").assertDoesNotExist()
        tag("participant_color_#1e88e5").assertExists()

        // Deselected and picked again, the participant gets the name given before.
        filter(a)
        // Clicking the selected participant again deselects it, leaving only the second one
        // selected.
        rule.onNodeWithText(a).performClick()
        rule.onNodeWithText("Выбрано: 1").assertExists()
        rule.onNodeWithText(a).performClick().assertTextContains("Капитан")

        // Team mode with three teams puts the first participant in team 1 and the second in team
        // 2, so team 3 stays empty and Next reports it.
        tag("team_mode_switch").performClick()
        tag("team_count_3").performClick()
        rule.onNodeWithContentDescription("Настройки участника").performClick()
        tag("participant_team_1").performClick()
        // The filter leaves a single row, so the only settings button on screen belongs to that
        // participant.
        filter(b)
        rule.onNodeWithContentDescription("Настройки участника").performClick()
        tag("participant_team_2").performClick()
        next()
        tag("participants_error").assertTextEquals("Команда 3 пуста — нужен хотя бы один игрок")
        // With two teams every team has a player, so Next moves on to the step with the proximity
        // fields.
        tag("team_count_2").performClick()
        next()
        waitTag("create_event_proximity_distance")
        step("Участники")
        filter(b)
        // Clicking the second participant deselects it, which leaves team 2 empty again.
        rule.onNodeWithText(b).performClick()
        rule.onNodeWithText("Выбрано: 1").assertExists()
        // The removed participant no longer fills team 2.
        next()
        tag("participants_error").assertTextEquals("Команда 2 пуста — нужен хотя бы один игрок")
    }

    @Test
    fun submitCreatesTheEventAndOpensIt() {
        // nanoTime keeps the event name unique among events created by earlier tests.
        val name = "Финал ${System.nanoTime()}"
        openWizard(name)
        step("Проверка")
        tag("create_event_submit").performClick()
        waitTag("create_event_invite_code")
        // The code line reads "label: code"; substringAfter keeps only the code.
        val code = tag("create_event_invite_code").fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter(": ")
        assertEquals(true, code.isNotBlank())
        // The opened event counts down to its start every second: frames are moved by hand.
        rule.mainClock.autoAdvance = false
        // The opened event screen shows the same invite code, which proves the new event was
        // opened.
        tag("create_event_open").performClick()
        rule.waitUntil(15_000) {
            rule.mainClock.advanceTimeByFrame()
            rule.onAllNodes(hasText(code)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText(name).assertExists()
    }

    @Test
    fun backendErrorShowsItsMessage() {
        // The stand-in's clock runs ahead, so the start the wizard offers is already past for it.
        TestSupport.backend.advanceClock(20 * 60_000L)
        // The finally block turns the backend clock back, so later tests see it unchanged.
        try {
            openWizard()
            step("Проверка")
            tag("create_event_submit").performClick()
            waitTag("create_event_error")
            // The wizard's default start lies in the past for the backend, which rejects the
            // event; its message is shown as the step's error.
            tag("create_event_error").assertTextEquals("Время старта уже прошло")
        } finally {
            TestSupport.backend.advanceClock(-20 * 60_000L)
        }
    }

    @Test
    fun cloneOpensTheWizardPrefilled() {
        // The crew account is created first so its id can be put into the event as a simulator
        // participant.
        val crew = TestSupport.signIn(TestSupport.newEmail("clone"))
        val crewId = TokenStorage(TestSupport.context).userId!!
        TestSupport.signIn(TestSupport.ADMIN)
        val name = "Клон ${System.nanoTime()}"
        val id = runBlocking {
            TestSupport.eventsRepository().create(
                CreateEventRequest(
                    name, "Описание", "Гавань", Instant.now().plusSeconds(3600).toString(), 7, 45,
                    GameZoneDto(59.30, 18.00, 59.31, 18.02), participants = listOf(CreateEventParticipantDto(crewId, simulator = true)),
                ),
            ).eventId
        }

        // The admin session is already stored, so the list opens straight away and the search
        // finds the cloned event by its unique name.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitTag("events_search")
        tag("events_search").performTextInput(name)
        waitTag("event_clone_$id")
        tag("event_clone_$id").performClick()
        waitTag("create_event_name")
        tag("create_event_name").assertTextContains(name)
        tag("create_event_place").assertTextContains("Гавань")
        step("Время")
        tag("create_event_prep").assertTextContains("7")
        tag("create_event_game").assertTextContains("45")
        step("Зона")
        // The zone spans 0.02° of longitude and 0.01° of latitude at about 59.3° north: 0.02 × 111
        // 195 × cos 59.3° ≈ 1135 m and 0.01 × 111 195 ≈ 1112 m.
        assertEquals("1135", value("zone_width"))
        assertEquals("1112", value("zone_height"))
        step("Участники")
        waitFor(hasText("Выбрано: 1"))
        tag("participant_filter").performTextReplacement(crew.substringBefore('@'))
        waitFor(hasText(crew))
        // The participant copied from the source event keeps its simulator setting, shown as the
        // selected "Бот" option.
        rule.onNodeWithText("Бот").assertIsSelected()
    }

    /**
     * Marker titles used to find the zone's corner and centre markers among the map overlays.
     */
    private companion object {
        const val NW = "СЗ угол"
        const val SE = "ЮВ угол"
        const val CENTRE = "Переместить зону"
    }
}
