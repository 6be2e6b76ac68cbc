/*
 * One Moshi-parsed results row: rank, player name and colour, score total with gains and losses,
 * and final area figures.
 */
package com.elrito.yachtquest.data.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventResultRowDto(
    val rank: Int,
    val playerId: String,
    val displayName: String,
    val color: String,
    val scoreTotal: Long,
    val scoreGained: Long,
    val scoreLost: Long,
    val areaFinalM2: Double,
    val pctZone: Double,
    val pctMax: Double,
)
