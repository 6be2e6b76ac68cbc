package com.elrito.yachtquest.events.screens

/** Единицы радиуса зоны; [factor] — множитель перевода в метры. */
enum class ZoneUnit(val label: String, val factor: Double) {
    METERS("м", 1.0),
    /**
     * One nautical mile is 1852 metres, so 0.5 NM gives 926 m.
     */
    NM("NM", 1852.0)
}
