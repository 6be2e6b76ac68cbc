/*
 * List of replay snapshot marks parsed by Moshi, empty when the key is absent.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReplaySnapshotIndexDto(
    val snapshots: List<ReplaySnapshotMarkDto> = emptyList()
)
