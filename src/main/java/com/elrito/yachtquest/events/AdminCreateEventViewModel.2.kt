package com.elrito.yachtquest.events

import androidx.lifecycle.SavedStateHandle
import com.elrito.yachtquest.common.map.computeDistanceBetween
import java.time.LocalDateTime
import kotlin.math.roundToInt
import org.osmdroid.util.GeoPoint

private val FIELD_LABELS = mapOf(
    "name" to "название",
    "description" to "описание",
    "placeName" to "место",
    "startAt" to "время старта",
    "prepMinutes" to "подготовка",
    "gameMinutes" to "длительность игры",
    "zone" to "игровая зона",
    "proximityDistanceM" to "дистанция proximity",
)

val PARTICIPANT_COLOR_PALETTE = listOf(
    "#e53935",
    "#1e88e5",
    "#43a047",
    "#fb8c00",
    "#8e24aa",
    "#00acc1",
    "#fdd835",
    "#6d4c41",
)

/**
 * Собирает сообщение об ошибках валидации из подписей полей.
 * Ключи без точного совпадения сопоставляются с подписью по префиксу.
 */
fun validationMessage(errors: Map<String, String>): String {
    // Unknown keys are matched by prefix, so "zone.lat1" and "zone.lon2" both become "игровая
    // зона"; distinct shows it once. Keys with no match are dropped.
    val labels = errors.keys.mapNotNull { key ->
        FIELD_LABELS[key] ?: FIELD_LABELS.entries.firstOrNull { key.startsWith(it.key) }?.value
    }.distinct()
    // Reached when errors is empty or none of its keys match a label.
    if (labels.isEmpty()) {
        return "Проверьте заполненные поля"
    }
    return "Проверьте: " + labels.joinToString(", ")
}

/**
 * Разбирает зону из строки с четырьмя числами через запятую.
 */
fun parseCloneZone(raw: String?): GameZoneInput? {
    // A null string gives no zone. Exactly four comma-separated parts are required.
    val parts = raw?.split(",") ?: return null
    if (parts.size != 4) {
        return null
    }
    // A single non-numeric part makes the whole zone null, because return leaves the function from
    // inside the inline map.
    val values = parts.map { it.toDoubleOrNull() ?: return null }
    return GameZoneInput(values[0], values[1], values[2], values[3])
}

/**
 * Заполняет форму создания значениями, переданными в аргументах клонирования.
 */
internal fun AdminCreateEventUiState.applyCloneArgs(
    savedStateHandle: SavedStateHandle,
): AdminCreateEventUiState {
    // Blank strings and non-positive minutes count as absent, so the form keeps its current
    // values.
    val cloneName = savedStateHandle.get<String>("cloneName")?.takeIf { it.isNotBlank() }
    val cloneDescription = savedStateHandle.get<String>("cloneDescription")?.takeIf { it.isNotBlank() }
    val clonePlaceName = savedStateHandle.get<String>("clonePlaceName")?.takeIf { it.isNotBlank() }
    val clonePrepMinutes = savedStateHandle.get<Int>("clonePrepMinutes")?.takeIf { it > 0 }
    val cloneGameMinutes = savedStateHandle.get<Int>("cloneGameMinutes")?.takeIf { it > 0 }
    val cloneGameZone = savedStateHandle.get<String>("cloneGameZone")?.takeIf { it.isNotBlank() }
    val cloneParticipantIds = savedStateHandle.get<String>("cloneParticipantIds")?.takeIf { it.isNotBlank() }
    val cloneSimulatorIds = savedStateHandle.get<String>("cloneSimulatorIds")?.takeIf { it.isNotBlank() }
    // " a, ,b " becomes "a,b". If no ids are left, the result is null.
    val participantIdsList = cloneParticipantIds
        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
    val simulatorIdsList = cloneSimulatorIds
        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
    val cloneZone = parseCloneZone(cloneGameZone)
    // The start time is never cloned. It is always 15 minutes from now.
    val defaultStart = LocalDateTime.now().plusMinutes(15)
    val clonedWidth: Int
    val clonedHeight: Int
    val clonedZone: GameZoneInput
    val clonedStart: LocalDateTime = defaultStart
    if (cloneZone != null) {
        val center = GeoPoint(
            (cloneZone.lat1 + cloneZone.lat2) / 2,
            (cloneZone.lon1 + cloneZone.lon2) / 2,
        )
        // Width is measured along the centre latitude and height along the centre longitude, both
        // rounded to whole metres.
        clonedWidth = computeDistanceBetween(
            GeoPoint(center.latitude, cloneZone.lon1),
            GeoPoint(center.latitude, cloneZone.lon2),
        ).roundToInt()
        clonedHeight = computeDistanceBetween(
            GeoPoint(cloneZone.lat1, center.longitude),
            GeoPoint(cloneZone.lat2, center.longitude),
        ).roundToInt()
        clonedZone = cloneZone
    } else {
        // Without a parsable zone, the default is a 500 × 500 m square.
        clonedWidth = 500
        clonedHeight = 500
        clonedZone = GameZoneInput()
    }
    // Ids are replaced even when absent, so they do not fall back to existing values.
    return copy(
        name = cloneName ?: name,
        description = cloneDescription ?: description,
        placeName = clonePlaceName ?: placeName,
        startAt = clonedStart,
        prepMinutes = clonePrepMinutes ?: prepMinutes,
        gameMinutes = cloneGameMinutes ?: gameMinutes,
        zone = clonedZone,
        zoneWidthM = clonedWidth,
        zoneHeightM = clonedHeight,
        participantIds = participantIdsList?.joinToString(","),
        simulatorIds = simulatorIdsList?.joinToString(","),
    )
}
