package com.elrito.yachtquest.common.map

import android.content.Context
import android.graphics.Color
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay
import java.io.File
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Mean Earth radius in metres (spherical model). */
private const val EARTH_RADIUS_M = 6_371_009.0

/** Great-circle distance in metres (haversine). */
fun computeDistanceBetween(from: GeoPoint, to: GeoPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLat = lat2 - lat1
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2).let { it * it } + cos(lat1) * cos(lat2) * sin(dLon / 2).let { it * it }
    return 2 * EARTH_RADIUS_M * asin(sqrt(a.coerceIn(0.0, 1.0)))
}

/** Initial bearing from [from] to [to] in degrees, 0 = north, clockwise, in [0, 360). */
fun computeHeading(from: GeoPoint, to: GeoPoint): Double {
    val lat1 = Math.toRadians(from.latitude)
    val lat2 = Math.toRadians(to.latitude)
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val y = sin(dLon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}

/** The point [distanceMeters] away from [from] along [headingDeg] (0 = north, clockwise). */
fun computeOffset(from: GeoPoint, distanceMeters: Double, headingDeg: Double): GeoPoint {
    val d = distanceMeters / EARTH_RADIUS_M
    val h = Math.toRadians(headingDeg)
    val lat1 = Math.toRadians(from.latitude)
    val lon1 = Math.toRadians(from.longitude)
    val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(h))
    val lon2 = lon1 + atan2(sin(h) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sin(lat2))
    val lonDeg = (Math.toDegrees(lon2) + 540.0) % 360.0 - 180.0
    return GeoPoint(Math.toDegrees(lat2), lonDeg)
}

/** West–east width and south–north height of a zone box, in metres. */
data class ZoneSides(val widthM: Double, val heightM: Double)

/** Sides of the box (lat1, lon1)–(lat2, lon2), each measured along the box's centre line. */
fun zoneSidesMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): ZoneSides {
    val midLat = (lat1 + lat2) / 2
    val midLon = (lon1 + lon2) / 2
    return ZoneSides(
        widthM = computeDistanceBetween(GeoPoint(midLat, lon1), GeoPoint(midLat, lon2)),
        heightM = computeDistanceBetween(GeoPoint(lat1, midLon), GeoPoint(lat2, midLon)),
    )
}

/** The zone outline as (lat, lon): its polygon when it has at least 3 points, else the corner box. */
fun zoneRing(zone: GameZoneDto): List<Pair<Double, Double>> {
    val polygon = zone.polygon.orEmpty().filter { it.size >= 2 }.map { it[0] to it[1] }
    if (polygon.size >= 3) return polygon
    return listOf(
        zone.lat1 to zone.lon1,
        zone.lat1 to zone.lon2,
        zone.lat2 to zone.lon2,
        zone.lat2 to zone.lon1,
    )
}

/** A hash of the zone's outline: equal for equal geometry, so the drawn polygon is rebuilt only when it changes. */
fun contentKey(zone: GameZoneDto): Int = zoneRing(zone).hashCode()

/** A ring of [lat, lon] points as GeoPoints; points with fewer than two values are skipped. */
fun toGeoPoints(ring: List<List<Double>>): List<GeoPoint> =
    ring.filter { it.size >= 2 }.map { GeoPoint(it[0], it[1]) }

/** Adds the OpenSeaMap seamark tiles as a transparent overlay above the base map. */
fun MapView.addSeamarkOverlay(context: Context) {
    val source = XYTileSource("OpenSeaMap", 3, 18, 256, ".png", arrayOf("https://tiles.openseamap.org/seamark/"))
    val seamarks = TilesOverlay(MapTileProviderBasic(context.applicationContext, source), context.applicationContext)
    seamarks.loadingBackgroundColor = Color.TRANSPARENT
    seamarks.loadingLineColor = Color.TRANSPARENT
    overlays.add(seamarks)
}

/** osmdroid set-up: stored preferences, the user agent the tile servers require, and the tile cache. */
fun configureOsmdroid(context: Context) {
    val config = Configuration.getInstance()
    config.load(context, context.getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
    config.userAgentValue = context.packageName
    val base = File(context.cacheDir, "osmdroid")
    config.osmdroidBasePath = base
    config.osmdroidTileCache = File(base, "tiles")
}
