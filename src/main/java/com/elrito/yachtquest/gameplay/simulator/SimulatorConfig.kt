package com.elrito.yachtquest.gameplay.simulator

/**
 * Konstanten für den lokalen Bewegungssimulator. Der Simulator erzeugt
 * synthetische [com.elrito.yachtquest.data.local.PendingGpsPointEntity] mit
 * `simulated=true` und enqueued sie über den regulären [com.elrito.yachtquest.data.location.PendingGpsBuffer].
 */
object SimulatorConfig {
    /** Tick-Rate der Sim-Loop (1 Hz). */
    const val TICK_INTERVAL_MS: Long = 1_000L

    /** Std-Geschwindigkeit in Knoten beim Start der Sim. */
    const val SPEED_DEFAULT_KNOTS = 5

    /**
     * setSpeed clamps to these bounds. At 0 knots tick moves nothing and enqueues no point. For
     * example, 5 knots × 0.514444 ≈ 2.57 m per 1-second tick.
     */
    const val SPEED_MIN_KNOTS = 0
    const val SPEED_MAX_KNOTS = 20
    const val SPEED_STEP_KNOTS = 1

    /** Knoten → m/s. */
    const val KNOTS_TO_MPS = 0.514444

    /** Positionsgenauigkeits-Wert für synthetische Punkte. */
    const val SYNTHETIC_ACCURACY_M = 5f

    /** Innerhalb dieses Abstands zum Ziel gilt es als erreicht (verhindert Überschwingen). */
    const val ARRIVAL_THRESHOLD_M = 2.0
}
