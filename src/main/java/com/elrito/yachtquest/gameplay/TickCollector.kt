/*
 * Applies each non-null tick to the map state, keeping the replaced tick and its change timestamp,
 * then may refresh before it restarts interpolation.
 */
package com.elrito.yachtquest.gameplay

import com.elrito.yachtquest.data.network.dto.TickPayloadDto

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class TickCollector(
    private val model: GameMapViewModel,
) : FlowCollector<TickPayloadDto?> {
    override suspend fun emit(value: TickPayloadDto?) {
        val dto = value ?: return
        // This is read before the update, so prevTick holds the tick being replaced.
        val lastTick = model._state.value.tick
        val myPlayer = dto.players.firstOrNull { it.isSelf }
        val pos = myPlayer?.position
        model._state.update { s ->
            s.copy(
                loading = false,
                tick = dto,
                prevTick = lastTick,
                prevTickTimestampMs = model.relay.tickChangedAtMs.value,
                selfColor = myPlayer?.color ?: s.selfColor,
                visualState = GameMapViewModel.deriveVisualState(dto),
                lastLat = pos?.getOrNull(0),
                lastLon = pos?.getOrNull(1),
                competitionStarted = dto.phase == "competition",
            )
        }
        // The check reads remainingSec from the state after the update, and this collector does
        // not set that field; with 50 s from the server and 60 s locally, 52 < 60 triggers a
        // refresh, but 51 locally does not.
        if (dto.phase == "competition" && dto.remainingSec > 0 && dto.remainingSec + 2 < model._state.value.remainingSec) {
            model.refresh()
        }
        model.startInterpolation()
    }
}
