/*
 * Filters a Boolean flow down to its true values by wrapping the downstream collector.
 */
package com.elrito.yachtquest.events.screens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow, пропускающий только `true`-эмиссии [source].
 */
class TrueOnlyFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects source anew through a fresh wrapper.
        source.collect(TrueOnlyCollector(collector))
    }
}
