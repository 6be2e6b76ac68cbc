package com.elrito.yachtquest.events.create

import com.elrito.yachtquest.common.map.computeDistanceBetween
import com.elrito.yachtquest.common.map.computeHeading
import com.elrito.yachtquest.common.map.computeOffset
import com.elrito.yachtquest.common.map.contentKey
import com.elrito.yachtquest.common.map.toGeoPoints
import com.elrito.yachtquest.common.map.zoneRing
import com.elrito.yachtquest.common.map.zoneSidesMeters
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.osmdroid.util.GeoPoint

/** The spherical-earth helpers on known distances and bearings (mean radius 6 371 009 m). */
class MapUtilsTest {
    private val degree = 6_371_009.0 * Math.PI / 180 // one degree of a great circle, ≈ 111 195 m

    @Test
    fun distancesAlongMeridianAndParallel() {
        assertEquals(degree, computeDistanceBetween(GeoPoint(0.0, 0.0), GeoPoint(1.0, 0.0)), 0.01)
        // A degree of longitude shrinks with cos(latitude): half at 60°.
        assertEquals(degree / 2, computeDistanceBetween(GeoPoint(60.0, 0.0), GeoPoint(60.0, 1.0)), 5.0)
    }

    @Test
    fun headingsAreClockwiseFromNorth() {
        assertEquals(270.0, computeHeading(GeoPoint(0.0, 0.0), GeoPoint(0.0, -1.0)), 1e-9)
    }

    @Test
    fun offsetLandsAtTheGivenDistanceAndBearing() {
        val from = GeoPoint(59.33, 18.06)
        val to = computeOffset(from, 1234.0, 135.0)
        assertEquals(1234.0, computeDistanceBetween(from, to), 1e-6)
        assertEquals(135.0, computeHeading(from, to), 1e-3)
        // Crossing the antimeridian wraps the longitude into [-180, 180).
        assertEquals(-179.5, computeOffset(GeoPoint(0.0, 179.5), degree, 90.0).longitude, 1e-9)
    }

    @Test
    fun zoneSidesRingAndKey() {
        val sides = zoneSidesMeters(0.0, 0.0, 0.01, 0.02)
        assertEquals(2 * degree / 100, sides.widthM, 0.01)
        assertEquals(degree / 100, sides.heightM, 0.01)

        val box = GameZoneDto(1.0, 2.0, 3.0, 4.0)
        assertEquals(listOf(1.0 to 2.0, 1.0 to 4.0, 3.0 to 4.0, 3.0 to 2.0), zoneRing(box))
        // A polygon of at least three usable points replaces the box; short points are dropped.
        val tri = box.copy(polygon = listOf(listOf(0.0, 0.0), listOf(1.0), listOf(0.0, 1.0), listOf(1.0, 1.0)))
        assertEquals(listOf(0.0 to 0.0, 0.0 to 1.0, 1.0 to 1.0), zoneRing(tri))
        assertEquals(listOf(GeoPoint(0.0, 0.0), GeoPoint(0.0, 1.0)), toGeoPoints(listOf(listOf(0.0, 0.0), listOf(5.0), listOf(0.0, 1.0))))

        assertEquals(contentKey(GameZoneDto(1.0, 2.0, 3.0, 4.0)), contentKey(box))
        assertNotEquals(contentKey(box), contentKey(tri))
    }
}
