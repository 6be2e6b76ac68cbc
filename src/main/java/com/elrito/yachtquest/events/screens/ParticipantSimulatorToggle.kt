/*
 * Callback bound to one participant. It forwards the simulator on/off value to the handler with
 * that participant's userId, not its id.
 */
package com.elrito.yachtquest.events.screens

import com.elrito.yachtquest.data.network.dto.ParticipantDto

class ParticipantSimulatorToggle(
    private val onToggleSimulator: (String, Boolean) -> Unit,
    private val p: ParticipantDto
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onToggleSimulator(p.userId, value)
    }
}
