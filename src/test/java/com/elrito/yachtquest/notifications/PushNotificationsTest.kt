/*
 * Tests push handling and FCM token syncing under Robolectric: a YachtMessagingService built
 * through Robolectric receives hand-made RemoteMessages, and the shadow NotificationManager shows
 * what was posted. Token sync is checked through the tokens the test backend records for each
 * email. Firebase's token store is seeded through reflection so its getToken answers without a
 * network. Firebase task callbacks land on the main looper, so tests that wait on them idle that
 * looper, either in pumping while the work runs on Dispatchers.IO or inside a waitUntil condition.
 */
package com.elrito.yachtquest.notifications

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.R
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.TestSupport.context
import com.elrito.yachtquest.data.auth.TokenStorage
import com.elrito.yachtquest.data.notifications.YachtMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Issue 12: push messages become notifications, and the FCM token follows the session to the backend. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PushNotificationsTest {
    /**
     * No activity is launched by this rule; UI tests start MainActivity themselves with
     * ActivityScenario, and the rule finds its Compose content.
     */
    @get:Rule val rule = createEmptyComposeRule()

    init {
        backend // the app's Retrofit must be built on the stand-in's address
    }

    /**
     * create() runs the service's onCreate, so members such as fcmTokenRepository are usable; each
     * call builds a new service instance.
     */
    private fun service() = Robolectric.buildService(YachtMessagingService::class.java).create().get()

    /**
     * Firebase's servers are not here, so FirebaseMessaging can't fetch a token offline; this gives
     * its token store one, as a device that registered before holds it, and its getToken answers it.
     */
    private fun firebaseHoldsToken(token: String) {
        // Reaches FirebaseMessaging's non-public static store methods by reflection, as no public
        // API writes a token.
        val messaging = FirebaseMessaging::class.java
        // The store is static: drop the one an earlier test's app opened.
        messaging.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        val store = messaging.getDeclaredMethod("getStore", Context::class.java).apply { isAccessible = true }.invoke(null, context)
        // The entry is saved with this app's sender id and installed version code, so it matches
        // the running app.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        store.javaClass.getMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", context.getString(R.string.gcm_defaultSenderId), token, version)
    }

    /** Runs [block] off the main thread while the main looper runs Firebase's task callbacks. */
    private fun <T> pumping(block: suspend () -> T): T {
        // The block runs on an IO thread so this thread stays free to idle the main looper;
        // awaited on the main thread, the Firebase callbacks it needs would never run.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        while (!result.isCompleted) {
            // Each pass runs whatever is queued on the main looper, then sleeps 5 ms before
            // checking again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The deferred is already complete here, so await only returns its value or rethrows the
        // block's exception.
        return runBlocking { result.await() }
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 10 ms for up to 10 s, then fails with "timed out"; it does not idle the main
        // looper, so the condition must be met by other threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Only entries at WARN level or higher under the repository's log tag; lower levels are
     * ignored.
     */
    private fun warnings() = ShadowLog.getLogsForTag("FcmTokenRepository").filter { it.type >= android.util.Log.WARN }

    @Test
    fun eachMessageTypePostsOnItsChannelAndOpensMainActivity() {
        val service = service()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        fun post(vararg data: Pair<String, String>): Notification {
            // Clearing first lets single() see only this message's notification; it throws if none
            // or more than one was posted.
            manager.cancelAll()
            service.onMessageReceived(RemoteMessage(bundleOf(*data)))
            return shadowOf(manager).allNotifications.single()
        }
        // Title, then text, with a missing text read as an empty string.
        fun Notification.shown() = listOf(
            channelId, extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
            extras.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty(),
        )
        val proximity = post("type" to "proximity_warning", "title" to "Boat near", "body" to "12 m")
        assertEquals(listOf("proximity_warning", "Boat near", "12 m"), proximity.shown())
        // The notification part fills what the data leaves out.
        val phase = post("type" to "phase_transition", "gcm.n.e" to "1", "gcm.n.title" to "Game on", "gcm.n.body" to "Go")
        assertEquals(listOf("phase_transition", "Game on", "Go"), phase.shown())
        // A "channel" key alone picks the channel; with no title given, that channel's default
        // title is used.
        assertEquals(listOf("event_finished", "Событие завершено", ""), post("channel" to "event_finished").shown())
        // An unknown type falls back to the proximity_warning channel and its default title.
        assertEquals(listOf("proximity_warning", "Сближение", ""), post("type" to "regatta_news").shown())
        for (channel in listOf("proximity_warning", "phase_transition", "event_finished")) {
            assertNotNull(manager.getNotificationChannel(channel))
        }
        // Robolectric records the activity start instead of performing it, and nextStartedActivity
        // returns it.
        proximity.contentIntent.send()
        val opened = shadowOf(context as Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
    }

    @Test
    fun newTokenReachesTheBackendWhenSignedIn() {
        val email = TestSupport.signIn()
        // The sync runs asynchronously, so the backend is polled until the token shows up.
        service().onNewToken("fcm-new-token")
        waitFor { "fcm-new-token" in backend.fcmTokens(email) }
    }

    @Test
    fun signInThroughTheAppSyncsFirebasesToken() {
        // Seeded before launch so the sign-in flow's token fetch finds it.
        firebaseHoldsToken("fcm-device-token")
        val email = TestSupport.newEmail()
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Получить код").performClick()
        // The code field appears only after the code request succeeds.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Код").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Код").performTextInput(backend.lastCode(email)!!)
        rule.onNodeWithText("Войти").performClick()
        // The main looper runs the view model's sign-in continuation and Firebase's token callback.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); "fcm-device-token" in backend.fcmTokens(email) }
    }

    @Test
    fun nothingIsSentSignedOutAndFailuresAreLoggedNotThrown() {
        val repository = service().fcmTokenRepository
        // Without a stored session nothing is sent, so nothing is logged.
        runBlocking { repository.syncToken("fcm-signed-out") }
        assertTrue(warnings().isEmpty())
        // A session token the backend rejects makes the call fail; syncToken must log exactly one
        // warning and return normally, since runBlocking would rethrow any exception.
        TokenStorage(context).accessToken = "unknown-to-the-backend"
        runBlocking { repository.syncToken("fcm-rejected") }
        assertEquals(listOf("FCM token sync failed"), warnings().map { it.msg })
    }

    @Test
    fun deleteTokenRemovesTheBackendRecord() {
        val email = TestSupport.signIn()
        firebaseHoldsToken("fcm-to-delete")
        val repository = service().fcmTokenRepository
        // Without an argument, syncToken takes Firebase's token (the seeded one) through a task
        // that completes on the main looper, hence pumping.
        pumping { repository.syncToken() }
        assertTrue("fcm-to-delete" in backend.fcmTokens(email))
        // Deleting must remove the backend record, checked against the same email.
        pumping { repository.deleteToken() }
        assertFalse("fcm-to-delete" in backend.fcmTokens(email))
    }
}
