/*
 * Checks that the strings built by Routes, once navigated to, give each screen the arguments it
 * expects. The test builds a small NavHostController graph holding three of the app's routes,
 * navigates to each built string and reads back the argument Bundle of the entry it lands on.
 * args() derives the argument declarations from the placeholders in each route pattern, so the
 * test follows whatever placeholders Routes defines.
 */
package com.elrito.yachtquest

import android.os.Bundle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elrito.yachtquest.common.navigation.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Routes' builders give what navigation hands the screens, argument types as YachtNavHost declares them. */
@RunWith(AndroidJUnit4::class)
class RoutesTest {
    /**
     * The regex captures the word inside each brace pair, so a pattern containing {eventId} yields
     * one argument named eventId.
     */
    private fun args(route: String) = Regex("\\{(\\w+)}").findAll(route).map { it.groupValues[1] }.map { name ->
        navArgument(name) {
            // A name ending in Minutes becomes an int with default 0 and every other name a
            // nullable string, which is why an omitted cloneName reads back as null and an omitted
            // cloneGameMinutes as 0.
            if (name.endsWith("Minutes")) { type = NavType.IntType; defaultValue = 0 } else { type = NavType.StringType; nullable = true }
        }
    }.toList()

    private val nav = NavHostController(TestSupport.context).apply {
        // Composable destinations are run by ComposeNavigator, so it must be in the provider
        // before the graph below is built.
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = Routes.Auth.route) {
            composable(Routes.Auth.route) {}
            composable(Routes.EventCreate.route, args(Routes.EventCreate.route)) {}
            composable(Routes.Results.route, args(Routes.Results.route)) {}
        }
    }

    /**
     * navigate matches the string against the graph's patterns and parses its arguments; the !!
     * fails the test if nothing matched or nothing was parsed.
     */
    private fun go(route: String): Bundle = nav.run { navigate(route); currentBackStackEntry!!.arguments!! }

    @Test
    fun builtRoutesArriveWithTheirValues() {
        // Mixes characters that have a meaning inside a URI (&, +, =, spaces) with Cyrillic, so
        // the name only arrives intact if build encodes it.
        val name = "Regatta Cup & Co+1 = Регата"
        go(Routes.EventCreate.build(cloneName = name, clonePrepMinutes = 15, cloneGameZone = "59.9,30.2,59.8,30.4")).run {
            assertEquals(name, getString("cloneName"))
            assertEquals(15, getInt("clonePrepMinutes"))
            assertEquals(0, getInt("cloneGameMinutes"))
            assertEquals("59.9,30.2,59.8,30.4", getString("cloneGameZone"))
        }
        assertNull(go(Routes.EventCreate.build()).getString("cloneName"))
        // 30 is passed as a number but read as a string, because args() declares every name not
        // ending in Minutes a string.
        assertEquals("30", go(Routes.Results.build("e1", 30)).getString(Routes.Results.ARG_AUTO_LOGOUT_SEC))
        go(Routes.Results.build("e2")).run {
            assertEquals("e2", getString(Routes.Results.ARG_EVENT_ID))
            assertNull(getString(Routes.Results.ARG_AUTO_LOGOUT_SEC))
        }
    }
}
