package com.elrito.yachtquest.gameplay.components

/**
 * A polygon mask built from one ring of `[lat, lon]` vertices. It answers whether a position lies
 * inside the ring's polygon and collects where a segment crosses the ring's edges.
 */
internal class RingMask private constructor(
    private val ring: List<List<Double>>,
    private val minLat: Double,
    private val maxLat: Double,
    private val minLon: Double,
    private val maxLon: Double,
) {
    /**
     * Point-in-polygon test (ray casting) against [ring]. No self-intersection or degenerate
     * handling is attempted.
     */
    fun contains(
        lat: Double,
        lon: Double,
    ): Boolean {
        // Bounding-box pre-check avoids the full edge walk for far-outside points.
        if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) return false
        var inside = false
        // j starts at the last vertex, so the first edge tested is the closing edge back to vertex
        // 0.
        var j = ring.size - 1
        for (i in ring.indices) {
            val yi = ring[i][0]
            val xi = ring[i][1]
            val yj = ring[j][0]
            val xj = ring[j][1]
            // The division only runs when the edge straddles [lat], so `yj - yi` is nonzero.
            val straddles = (yi > lat) != (yj > lat)
            // Toggles when the point lies west of the edge's longitude at lat, which is a ray cast
            // toward increasing lon. Example: edge (0,0)→(2,2) at lat 1 crosses lon 1, so lon 0.5
            // toggles.
            if (straddles && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * Appends to [out] the crossing parameters of [a] → [b] with each edge of the ring, as
     * reported by [segmentCrossT].
     */
    fun crossParams(
        a: List<Double>,
        b: List<Double>,
        out: MutableList<Double>,
    ) {
        // A segment whose both endpoints sit beyond the same side of the ring's bounding box
        // can't reach it - skip the full edge walk entirely.
        if ((a[0] < minLat && b[0] < minLat) ||
            (a[0] > maxLat && b[0] > maxLat) ||
            (a[1] < minLon && b[1] < minLon) ||
            (a[1] > maxLon && b[1] > maxLon)
        ) {
            return
        }
        for (i in ring.indices) {
            // The modulo pairs the last vertex with the first, closing the ring. A null result
            // adds nothing.
            val t = segmentCrossT(a, b, ring[i], ring[(i + 1) % ring.size]) ?: continue
            out += t
        }
    }

    companion object {
        /**
         * Builds a mask from [ring]. Entries with fewer than two values are dropped; a ring with
         * fewer than 3 remaining vertices yields no mask.
         */
        fun create(ring: List<List<Double>>): RingMask? {
            val clean = ring.filter { it.size >= 2 }
            if (clean.size < 3) return null
            // The maxima start at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest
            // positive double and would stay the maximum for all-negative coordinates.
            var minLat = Double.MAX_VALUE
            var maxLat = -Double.MAX_VALUE
            var minLon = Double.MAX_VALUE
            var maxLon = -Double.MAX_VALUE
            for (p in clean) {
                if (p[0] < minLat) minLat = p[0]
                if (p[0] > maxLat) maxLat = p[0]
                if (p[1] < minLon) minLon = p[1]
                if (p[1] > maxLon) maxLon = p[1]
            }
            return RingMask(clean, minLat, maxLat, minLon, maxLon)
        }
    }
}
