package com.elrito.yachtquest.data.location

import android.content.Context
import com.elrito.yachtquest.gameplay.simulator.SimulatorForegroundService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Concrete dispatcher. Starting one service stops the other, so only the
 * real or the simulated position source runs at a time.
 */
@Singleton
class AndroidPositionServices @Inject constructor(
    @ApplicationContext private val context: Context,
) : PositionServices {

    override fun startReal(eventId: String) {
        // Stop the simulator first so the real and simulated position sources never run at the
        // same time.
        SimulatorForegroundService.stop(context)
        ForegroundLocationService.start(context, eventId)
    }

    override fun startSimulator(eventId: String) {
        ForegroundLocationService.stop(context)
        SimulatorForegroundService.start(context, eventId)
    }

    /**
     * Stops both services, whichever one is running.
     */
    override fun stopAll() {
        ForegroundLocationService.stop(context)
        SimulatorForegroundService.stop(context)
    }
}
