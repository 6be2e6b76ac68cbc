/*
 * Runs each sign-in path end to end: it launches MainActivity, types into the screen's single text
 * field, clicks through the steps and reads the emailed code from the test backend's mailbox.
 * Robolectric shadows set the location permission answer and the GPS provider's state, which steer
 * the GPS check that follows a successful sign-in. The backend allows one code a minute per
 * address, so tests that ask again move its clock forward. waitFor at the end of the file turns a
 * timeout into an assertion that prints the semantics tree.
 */
package com.elrito.yachtquest.auth

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.MainActivity
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.TestSupport.backend
import com.elrito.yachtquest.data.auth.SharedPrefsEmailHistoryStorage
import com.elrito.yachtquest.data.auth.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sign-in jobs, each run from MainActivity against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A getter, so each read builds a new storage and sees what the app has written since.
     */
    private val history get() = SharedPrefsEmailHistoryStorage(TestSupport.context)

    /**
     * Touching backend starts it and sets the base-URL property before the activity builds its
     * network clients.
     */
    private fun start() = backend.let { ActivityScenario.launch(MainActivity::class.java) }

    /**
     * Cleared first because the field can still hold earlier text, for example after returning
     * from the code step.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    private fun askCode(email: String) {
        type(email)
        rule.onNodeWithText("Получить код").performClick()
        // Returns only once the code step is showing, so the caller can enter the code at once.
        rule.waitFor("Код из письма")
    }

    private fun enterCode(code: String) {
        type(code)
        rule.onNodeWithText("Войти").performClick()
    }

    private fun signInOnScreen() {
        val email = TestSupport.newEmail()
        askCode(email)
        enterCode(backend.lastCode(email)!!)
    }

    /**
     * A getter, so the shadow is resolved against the current context on each use.
     */
    private val gps get() = shadowOf(TestSupport.context.getSystemService(LocationManager::class.java))

    @Test
    fun invalidEmailShowsErrorValidOneAsksCodeAndJoinsHistory() {
        start()
        type("not-an-email")
        rule.onNodeWithText("Получить код").performClick()
        rule.waitFor("Неверный формат email")
        val email = TestSupport.newEmail()
        askCode(email)
        assertNotNull(backend.lastCode(email))
        // Only the accepted address is stored; the malformed one never reaches the history.
        assertEquals(listOf(email), history.getEmails())
    }

    @Test
    fun wrongCodeBackResendAndRightCodeStoresSession() {
        start()
        val email = TestSupport.newEmail()
        askCode(email)
        // Picks a code that cannot be the one sent, whatever the backend generated.
        enterCode(if (backend.lastCode(email) == "222222") "333333" else "222222")
        rule.waitFor("Неверный или истёкший код")

        rule.onNodeWithText("Изменить email").performClick()
        rule.waitFor("Ранее использованные")
        // Moves the backend's clock past the one-minute limit, so the new request is accepted.
        backend.advanceClock(60_000)
        rule.onNodeWithText("Получить код").performClick()
        rule.waitFor("Код из письма")

        rule.onNodeWithText("Отправить код ещё раз").performClick()
        // The resend comes within the same minute, so it is refused and the message carries the
        // wait in seconds.
        rule.waitFor("Слишком часто, повторите через", substring = true)
        backend.advanceClock(60_000)
        rule.onNodeWithText("Отправить код ещё раз").performClick()
        // The code field becomes enabled again once the accepted resend finishes.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Слишком часто", substring = true).assertDoesNotExist()

        enterCode(backend.lastCode(email)!!)
        // The right code leads on to the GPS check and stores the signed-in address.
        rule.waitFor("Проверка GPS")
        assertEquals(email, TokenStorage(TestSupport.context).userEmail)
    }

    @Test
    fun gpsOffShowsMessageThenAFixOpensEvents() {
        TestSupport.grantLocation()
        // Permission granted but the provider off gives the enable-GPS message instead of a
        // permission one.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        start()
        signInOnScreen()
        rule.waitFor("Включите GPS в настройках устройства")

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        rule.onNodeWithText("Повторить").performClick()
        rule.waitFor("Ожидание первого fix (до 30 сек)")
        // The screen is waiting for a first fix; giveFix delivers one, and the events list then
        // opens.
        TestSupport.giveFix(59.93, 30.31)
        rule.waitFor("События")
    }

    /** Answers the screen's last location permission request as the system dialog does. */
    private fun answerPermission(scenario: ActivityScenario<MainActivity>, result: Int) = scenario.onActivity {
        // lastRequestedPermission holds the request code and the permissions the screen asked for;
        // the result is sent back with the extras the permission result contract reads.
        val request = shadowOf(it).lastRequestedPermission
        shadowOf(it).internalCallDispatchActivityResult(
            "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)),
        )
    }

    @Test
    fun deniedLocationShowsMessageAndRetryAsksAgain() {
        val scenario = start()
        signInOnScreen()
        rule.waitFor("Проверка GPS")
        answerPermission(scenario, PackageManager.PERMISSION_DENIED)
        rule.waitFor("Выдайте разрешение на доступ к местоположению")

        rule.onNodeWithText("Повторить").performClick()
        // Granted at the application level too, so a later permission check agrees with the answer
        // given below.
        TestSupport.grantLocation()
        answerPermission(scenario, PackageManager.PERMISSION_GRANTED)
        rule.waitFor("Ожидание первого fix (до 30 сек)")
        TestSupport.giveFix(59.93, 30.31)
        rule.waitFor("События")
    }

    @Test
    fun noGpsProviderOpensIncompatibleDeviceScreen() {
        TestSupport.grantLocation()
        // With the GPS provider removed entirely the device is treated as unsupported, not as
        // having GPS switched off.
        gps.removeProvider(LocationManager.GPS_PROVIDER)
        start()
        signInOnScreen()
        rule.waitFor("Устройство не поддерживается")
    }

    @Test
    fun rememberedEmailIsSelectedAndRemoved() {
        val kept = TestSupport.newEmail("kept")
        val dropped = TestSupport.newEmail("dropped")
        // Both addresses are stored before launch, so the sign-in screen shows them on its first
        // draw.
        history.run { addEmail(dropped); addEmail(kept) }
        start()
        rule.waitFor("Ранее использованные")
        rule.onNodeWithText(kept).performClick()
        // Selecting an address puts it into the text field.
        rule.onNode(hasSetTextAction() and hasText(kept)).assertExists()

        // The delete icon is found through its parent holding the dropped address, so the other
        // row's icon is not clicked.
        rule.onNode(hasContentDescription("Удалить") and hasParent(hasText(dropped))).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText(dropped).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(kept), history.getEmails())
    }

    @Test
    fun storedSessionOpensEventsList() {
        // The session is stored before launch, so the app goes straight past the sign-in screens.
        TestSupport.signIn()
        start()
        rule.waitFor("События")
    }
}

/**
 * Shared by other test files; waits up to 10 s for the text.
 */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    // The printed tree shows what was on screen instead of the expected text.
    throw AssertionError("'$text' not on\n" + onRoot().printToString(), e)
}
