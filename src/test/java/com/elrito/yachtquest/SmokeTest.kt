package com.elrito.yachtquest

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.elrito.yachtquest.data.network.BackendSettings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    companion object {
        val backend = BackendStandIn.start(admins = setOf("admin@example.com")).also {
            System.setProperty(BackendSettings.BASE_URL_PROPERTY, it.baseUrl)
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun starts() {
        rule.waitForIdle()
        println(rule.onRoot().printToString())
        rule.onNodeWithText("Получить код").assertExists()
    }
}
