/*
 * The top-level snapshot body that Moshi decodes, grouping players, territories, capture lines,
 * scores and track points under a schema version.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

/**
 * Only schema_version is required; missing lists decode as empty and a missing tickNumber stays
 * null, since the generated adapter applies these defaults.
 */
@JsonClass(generateAdapter = true)
data class SnapshotPayloadDto(
    val schema_version: Int,
    val tickNumber: Long? = null,
    val players: List<SnapshotPlayerDto> = emptyList(),
    val territories: List<SnapshotTerritoryDto> = emptyList(),
    val capture_lines: List<SnapshotCaptureLineDto> = emptyList(),
    val scores: List<SnapshotScoreDto> = emptyList(),
    val tracks: List<SnapshotTrackPointDto> = emptyList(),
)
