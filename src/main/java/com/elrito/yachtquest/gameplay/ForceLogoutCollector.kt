/*
 * Each emitted reason sets the flag to navigate to login, stores the reason in the map state, then
 * ends the session.
 */
package com.elrito.yachtquest.gameplay

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ForceLogoutCollector(
    private val model: GameMapViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model._state.update { s ->
            s.copy(
                navigateToLogin = true,
                forceLogoutReason = value,
            )
        }
        model.endSession()
    }
}
