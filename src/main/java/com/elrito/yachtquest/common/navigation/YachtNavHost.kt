package com.elrito.yachtquest.common.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.elrito.yachtquest.admin.AdminMetricsScreen
import com.elrito.yachtquest.admin.AdminUsersScreen
import com.elrito.yachtquest.auth.AuthScreen
import com.elrito.yachtquest.data.network.dto.EventDto
import com.elrito.yachtquest.events.SettingsScreen
import com.elrito.yachtquest.events.screens.AdminCreateEventScreen
import com.elrito.yachtquest.events.screens.EventDetailScreen
import com.elrito.yachtquest.events.screens.EventListScreen
import com.elrito.yachtquest.gameplay.GameMapScreen
import com.elrito.yachtquest.replay.ReplayScreen
import com.elrito.yachtquest.results.ResultsScreen

/** Back-stack key through which the detail screen tells the list which event it deleted. */
private const val KEY_DELETED_EVENT_ID = "deletedEventId"

/**
 * The app's navigation over [Routes]. It starts at sign-in, which moves on by itself when a
 * session is stored; every logout comes back to a fresh sign-in with an empty back stack.
 */
@Composable
fun YachtNavHost() {
    val navController = rememberNavController()
    val toAuth = { navController.toAuth() }

    NavHost(navController = navController, startDestination = Routes.Auth.route) {
        composable(Routes.Auth.route) {
            AuthScreen(onAuthenticated = {
                // Sign-in leaves the back stack; single-top keeps one events entry.
                navController.navigate(Routes.Events.route) {
                    popUpTo(Routes.Auth.route) { inclusive = true }
                    launchSingleTop = true
                }
            })
        }

        composable(Routes.Events.route) { entry ->
            val deletedEventId by entry.savedStateHandle
                .getStateFlow<String?>(KEY_DELETED_EVENT_ID, null)
                .collectAsState()
            EventListScreen(
                onEventClick = { id -> navController.navigate(Routes.EventDetail.build(id)) },
                onCreateEvent = { navController.navigate(Routes.EventCreate.build()) },
                onCloneEvent = { event -> navController.navigate(cloneRoute(event)) },
                onAdminUsersClick = { navController.navigate(Routes.AdminUsers.route) },
                onAdminMetricsClick = { navController.navigate(Routes.AdminMetrics.route) },
                onSettingsClick = { navController.navigate(Routes.Settings.route) },
                onLoggedOut = toAuth,
                deletedEventId = deletedEventId,
                onDeletedEventHandled = { entry.savedStateHandle[KEY_DELETED_EVENT_ID] = null },
            )
        }

        composable(
            Routes.EventDetail.route,
            arguments = listOf(navArgument(Routes.EventDetail.ARG_EVENT_ID) { type = NavType.StringType }),
        ) {
            EventDetailScreen(
                onBack = { navController.popBackStack() },
                onOpenGame = { id -> navController.navigate(Routes.GameMap.build(id)) },
                onOpenResults = { id -> navController.navigate(Routes.Results.build(id)) },
                onOpenReplay = { id -> navController.navigate(Routes.Replay.build(id)) },
                onDeleted = { id ->
                    navController.previousBackStackEntry?.savedStateHandle?.set(KEY_DELETED_EVENT_ID, id)
                    navController.popBackStack()
                },
            )
        }

        composable(
            Routes.EventCreate.route,
            arguments = listOf(
                stringArg("cloneName"),
                stringArg("cloneDescription"),
                stringArg("clonePlaceName"),
                // The wizard reads the minutes as Int; 0 (absent) leaves its defaults.
                navArgument("clonePrepMinutes") { type = NavType.IntType; defaultValue = 0 },
                navArgument("cloneGameMinutes") { type = NavType.IntType; defaultValue = 0 },
                stringArg("cloneGameZone"),
                stringArg("cloneStartAt"),
                stringArg("cloneParticipantIds"),
                stringArg("cloneSimulatorIds"),
            ),
        ) {
            AdminCreateEventScreen(
                onBack = { navController.popBackStack() },
                onCreated = { id ->
                    navController.navigate(Routes.EventDetail.build(id)) {
                        popUpTo(Routes.EventCreate.route) { inclusive = true }
                    }
                },
            )
        }

        composable(
            Routes.GameMap.route,
            arguments = listOf(navArgument(Routes.GameMap.ARG_EVENT_ID) { type = NavType.StringType }),
        ) {
            GameMapScreen(
                onBack = { navController.popBackStack() },
                onLeave = { navController.popBackStack() },
                onShowResults = { id, autoLogoutSec ->
                    // The finished game gives way to its results.
                    navController.navigate(Routes.Results.build(id, autoLogoutSec)) {
                        popUpTo(Routes.GameMap.route) { inclusive = true }
                    }
                },
                onLoggedOut = { toAuth() },
            )
        }

        composable(
            Routes.Results.route,
            arguments = listOf(
                navArgument(Routes.Results.ARG_EVENT_ID) { type = NavType.StringType },
                // Optional seconds; an Int argument can't be null, so it travels as text.
                stringArg(Routes.Results.ARG_AUTO_LOGOUT_SEC),
            ),
        ) { entry ->
            val args = entry.arguments
            ResultsScreen(
                eventId = args?.getString(Routes.Results.ARG_EVENT_ID).orEmpty(),
                onClose = { navController.popBackStack() },
                onReplay = { id -> navController.navigate(Routes.Replay.build(id)) },
                autoLogoutSec = args?.getString(Routes.Results.ARG_AUTO_LOGOUT_SEC)?.toIntOrNull(),
                onAutoLogout = toAuth,
            )
        }

        composable(
            Routes.Replay.route,
            arguments = listOf(navArgument(Routes.Replay.ARG_EVENT_ID) { type = NavType.StringType }),
        ) {
            ReplayScreen(onBack = { navController.popBackStack() })
        }

        composable(Routes.Settings.route) {
            SettingsScreen(onBack = { navController.popBackStack() }, onLoggedOut = toAuth)
        }

        composable(Routes.AdminMetrics.route) {
            AdminMetricsScreen(onBack = { navController.popBackStack() })
        }

        composable(Routes.AdminUsers.route) {
            AdminUsersScreen(onBack = { navController.popBackStack() })
        }
    }
}

private fun stringArg(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/** Sign-in again with nothing behind it, so a new AuthViewModel starts from the email step. */
private fun NavHostController.toAuth() {
    navigate(Routes.Auth.route) {
        popUpTo(graph.id) { inclusive = true }
        launchSingleTop = true
    }
}

/** The create wizard pre-filled from [event]: its texts, timings, zone and roster. */
private fun cloneRoute(event: EventDto): String {
    val participants = event.participants.orEmpty()
    val zone = event.gameZone
    return Routes.EventCreate.build(
        cloneName = event.name,
        cloneDescription = event.description,
        clonePlaceName = event.placeName,
        clonePrepMinutes = event.prepMinutes,
        cloneGameMinutes = event.gameMinutes,
        cloneGameZone = "${zone.lat1},${zone.lon1},${zone.lat2},${zone.lon2}",
        cloneStartAt = event.startAt,
        cloneParticipantIds = participants.joinToString(",") { it.userId }.ifEmpty { null },
        cloneSimulatorIds = participants.filter { it.simulator }.joinToString(",") { it.userId }.ifEmpty { null },
    )
}
