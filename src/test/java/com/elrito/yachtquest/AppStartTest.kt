/*
 * Robolectric tests that launch MainActivity against the shared test backend and check its
 * diagnostics log and presence pings. The first checks that the lifecycle lines appear in order
 * and that replacing the content view leads to a recreated activity with active content. The
 * second counts presence pings while main-looper time is advanced.
 */
package com.elrito.yachtquest

import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.auth.waitFor
import com.elrito.yachtquest.common.DiagnosticsLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** What MainActivity does around its screens: the diagnostics log, the watchdog, presence, updates. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Advances the paused main looper by simulated time and runs every task due within it, without
     * waiting in real time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each line is searched for from where the previous one was found, so the lines must occur in
     * the given order.
     */
    private fun assertInOrder(log: String, vararg lines: String) =
        lines.fold(0) { from, line -> log.indexOf(line, from).also { assertTrue("$line in\n$log", it >= 0) } }

    @Test
    fun lifecycleIsLoggedAndWatchdogRecreatesDisposedContent() {
        // Read only so that the test backend is initialized before the activity launches.
        backend
        // Length of the log before launch, so that only lines written during this test are
        // checked.
        val before = DiagnosticsLog.read().length
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitFor("IT Yacht Games")
        assertInOrder(
            DiagnosticsLog.read().substring(before),
            "[Life] onCreate restored=false", "[Life] onStart", "[Life] onResume", "[Life] first compose frame",
            "[Life] compose content active",
        )

        // The content goes away while the activity stays resumed: the watchdog brings it back.
        scenario.onActivity { it.setContentView(View(it)) }
        // 1.5 s of looper time lets the watchdog notice the disposed content and recreate the
        // activity.
        idle(1_500)
        rule.waitFor("IT Yacht Games")
        assertInOrder(
            DiagnosticsLog.read().substring(before),
            "[Life] compose content DISPOSED", "WHITE SCREEN watchdog", "[Life] onDestroy finishing=false",
            "[Life] onCreate restored=true", "[Life] compose content active",
        )
    }

    @Test
    fun presencePingsEveryMinuteWhileActivityLivesAndUpdateCheckEndsQuietly() {
        val email = TestSupport.signIn()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { backend.presencePings(email) == 1 }
        // One simulated minute has to bring exactly the second ping.
        idle(60_000)
        rule.waitUntil(10_000) { backend.presencePings(email) == 2 }
        assertTrue(ShadowLog.getLogsForTag("AppUpdateChecker").isNotEmpty())

        // Stopped and started again within the minute: one loop pings on.
        scenario.onActivity { it.pinger.stop(); it.pinger.start(it.lifecycleScope) }
        rule.waitUntil(10_000) { backend.presencePings(email) == 3 }
        // A second at a time, so the loop's minute starts from the ping's answer, however late it comes.
        repeat(62) { idle(1_000); Thread.sleep(20) }
        rule.waitUntil(10_000) { backend.presencePings(email) >= 4 }

        scenario.close()
        // After close, three simulated minutes pass and the count must still be four, which shows
        // the loop ended with the activity.
        idle(180_000)
        Thread.sleep(300)
        assertEquals(4, backend.presencePings(email))
    }
}
