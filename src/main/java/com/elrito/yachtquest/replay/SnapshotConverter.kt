/*
 * Turns a server snapshot into a tick for the replay. toTick first indexes scores, territory
 * rings, territory areas and active capture lines by userId, then builds one TickPlayerDto per
 * snapshot player from those maps. The GeoJSON helpers turn [lon, lat] positions into [lat, lon]
 * pairs. A player's heading comes from their capture line, so a player without an active line gets
 * no heading.
 */
package com.elrito.yachtquest.replay

import com.elrito.yachtquest.data.network.dto.SnapshotPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.data.network.dto.TickPlayerDto
import kotlin.math.cos
import kotlin.math.sin

/**
 * Wandelt einen Server-Snapshot in einen Tick-Payload um.
 * Der zweite Wert des Ergebnisses (Replay-Spur) ist immer leer.
 */
object SnapshotConverter {

    /**
     * A player with a null userId gets score 0 and no territory, line, area or heading; isSelf is
     * false when currentUserId is null.
     */
    fun toTick(
        snapshot: SnapshotPayloadDto,
        currentUserId: String?,
        phase: String,
        remainingSec: Long,
        elapsedSec: Long,
    ): Pair<TickPayloadDto, List<List<Double>>> {
        // If a userId appears more than once, the last entry wins, here and in each toMap below.
        val scoreByUser = snapshot.scores.associate { it.userId to it.total }
        // A zone is dropped if it has no userId or yields no ring of at least three points, which
        // leaves that player's territory null.
        val zonesByUser: Map<String, List<List<List<Double>>>> = snapshot.territories
            .mapNotNull { zone ->
                zone.userId?.let { it to extractPolygonRings(zone.geojson) }
            }
            .filter { it.second.isNotEmpty() }
            .toMap()
        // This includes zones that yield no ring, so a player can have an area while territory
        // is null.
        val zoneAreaByUser: Map<String, Double> = snapshot.territories
            .mapNotNull { zone -> zone.userId?.let { it to zone.areaM2 } }
            .toMap()

        val replayTrack: List<List<Double>> = emptyList()
        // Only lines whose status is exactly "active" count, and a line without a single readable
        // point is dropped.
        val linesByUser: Map<String, List<List<Double>>> = snapshot.capture_lines
            .filter { it.status == "active" }
            .mapNotNull { line -> line.userId?.let { it to extractLineString(line.geojson) } }
            .filter { it.second.isNotEmpty() }
            .toMap()

        val players = snapshot.players.map { p ->
            val userId = p.userId
            val area = userId?.let { zoneAreaByUser[it] }
            TickPlayerDto(
                participantId = p.participantId,
                userId = p.userId,
                displayName = p.displayName,
                color = p.color,
                score = userId?.let { scoreByUser[it] } ?: 0L,
                isSelf = currentUserId != null && p.userId == currentUserId,
                territory = userId?.let { zonesByUser[it] },
                captureLine = userId?.let { linesByUser[it] },
                position = if (p.lat != null && p.lon != null) listOf(p.lat, p.lon) else null,
                heading = computeHeadingFromLine(userId?.let { linesByUser[it] }),
                areaM2 = area,
                penaltyActive = p.inPenalty,
                team = p.team,
            )
        }

        val tick = TickPayloadDto(
            phase = phase,
            remainingSec = remainingSec,
            elapsedSec = elapsedSec,
            players = players,
        )
        return tick to replayTrack
    }

    /**
     * Gives the initial great-circle bearing in degrees from two points before the end (or from
     * the first point when there are only two) to the last point.
     */
    private fun computeHeadingFromLine(line: List<List<Double>>?): Double? {
        if (line == null || line.size < 2) return null
        // look at last 2-3 points to get current direction
        val a = line[maxOf(0, line.size - 3)]
        val b = line.last()
        val lat1 = Math.toRadians(a[0])
        val lat2 = Math.toRadians(b[0])
        val dLon = Math.toRadians(b[1] - a[1])
        // For a=[0,0] and b=[0,1], y=sin(1°) and x=0, so atan2 gives 90, due east.
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        val brng = Math.toDegrees(kotlin.math.atan2(y, x))
        // atan2 returns -180..180; adding 360 and taking the remainder maps this to 0..360, so -90
        // becomes 270.
        return (brng + 360.0) % 360.0
    }

    /**
     * Nimmt erste Polygon-Ringe (outer ring) als Liste von [lat, lon].
     * GeoJSON ist [lon, lat] -> invertiert auf [lat, lon].
     */
    internal fun extractPolygonRings(geojson: Map<String, Any?>): List<List<List<Double>>> {
        // type matches in any letter case; a type or coordinates value that is missing or of the
        // wrong kind gives an empty list.
        val type = geojson["type"] as? String ?: return emptyList()
        val coords = geojson["coordinates"] as? List<*> ?: return emptyList()
        return when (type.lowercase()) {
            "polygon" -> {
                // Only the outer ring is used, so holes are ignored, and malformed positions are
                // skipped.
                val outer = coords.firstOrNull() as? List<*> ?: emptyList<Any?>()
                val ring = outer.mapNotNull { pointToLatLng(it) }
                if (ring.size >= 3) listOf(ring) else emptyList()
            }
            "multipolygon" -> coords.mapNotNull { polygon ->
                val outer = (polygon as? List<*>)?.firstOrNull() as? List<*> ?: emptyList<Any?>()
                val ring = outer.mapNotNull { pointToLatLng(it) }
                // A polygon whose outer ring has fewer than three valid points is dropped without
                // notice.
                ring.takeIf { it.size >= 3 }
            }
            else -> emptyList()
        }
    }

    /**
     * Reads index 0 as lon and index 1 as lat and ignores any further values; returns null if
     * either is missing or not a number.
     */
    private fun pointToLatLng(p: Any?): List<Double>? {
        val arr = p as? List<*> ?: return null
        val lon = (arr.getOrNull(0) as? Number)?.toDouble() ?: return null
        val lat = (arr.getOrNull(1) as? Number)?.toDouble() ?: return null
        return listOf(lat, lon)
    }

    internal fun extractLineString(geojson: Map<String, Any?>): List<List<Double>> {
        val type = geojson["type"] as? String ?: return emptyList()
        // Only LineString is accepted; any other type, MultiLineString included, gives an empty
        // list.
        if (!type.equals("LineString", ignoreCase = true)) return emptyList()
        val coords = geojson["coordinates"] as? List<*> ?: return emptyList()
        return coords.mapNotNull { pointToLatLng(it) }
    }
}
