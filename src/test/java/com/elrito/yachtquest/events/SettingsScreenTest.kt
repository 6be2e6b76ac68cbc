/*
 * Signs a user in, opens the settings screen from the events list menu, and checks the name, role
 * and build version lines against the signed-in email and BuildConfig. Then it shares the
 * diagnostics log and inspects the intent that the share starts. Finally it goes back to the
 * events list, reopens settings and logs out, which must also clear the stored session.
 */
package com.elrito.yachtquest.events

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.elrito.yachtquest.BuildConfig
import com.elrito.yachtquest.TestSupport
import com.elrito.yachtquest.common.DiagnosticsLog
import com.elrito.yachtquest.data.auth.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 891dp height applies to every test in the class; controls below the visible area are still
 * reached with performScrollTo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h891dp")
class SettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun showsProfileAndAboutSharesTheLogGoesBackAndLogsOut() {
        val email = TestSupport.signIn()
        rule.openList().menu("Настройки")
        // The display name line shows the email that TestSupport.signIn returned.
        rule.onNodeWithTag(TAG_SETTINGS_DISPLAY_NAME).assertTextEquals("Имя: $email")
        rule.onNodeWithTag(TAG_SETTINGS_ROLE).assertTextEquals("Роль: user")
        rule.onNodeWithTag(TAG_SETTINGS_VERSION).assertTextEquals("Версия: ${BuildConfig.VERSION_NAME} (build ${BuildConfig.VERSION_CODE})")
        rule.onNodeWithTag(TAG_SETTINGS_LICENSE).performScrollTo()

        rule.onNodeWithText("Поделиться журналом").performScrollTo().performClick()
        // Robolectric records activities started on the application rather than showing them, so
        // nextStartedActivity returns the chooser that the share click started.
        val chooser = shadowOf(TestSupport.context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT; the non-null assertion fails
        // the test if that extra is absent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val log = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(log.contains("[Life] onCreate"))
        // The shared text must be the whole log as DiagnosticsLog.read returns it, not just a text
        // that contains the lifecycle line.
        assertEquals(DiagnosticsLog.read(), log)

        rule.onNodeWithText("Назад").performScrollTo().performClick()
        rule.await("События")
        rule.menu("Настройки")
        rule.onNodeWithTag(TAG_SETTINGS_LOGOUT).performScrollTo().performClick()
        rule.await("Получить код")
        // A fresh TokenStorage reads the persisted session, so this checks that logging out
        // cleared the stored tokens and did not only change the screen.
        assertFalse(TokenStorage(TestSupport.context).isLoggedIn)
    }
}
