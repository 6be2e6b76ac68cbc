package com.elrito.yachtquest.events.screens

import kotlinx.coroutines.flow.FlowCollector

/** Пропускает в [collector] только `true` из Boolean-потока. */
class TrueOnlyCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values are dropped, so downstream only ever receives true.
        if (value) collector.emit(value)
    }
}
