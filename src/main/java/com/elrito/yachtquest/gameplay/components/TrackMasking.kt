package com.elrito.yachtquest.gameplay.components

/**
 * Trennt eine Linie an den Grenzen der maskierenden Ringe auf: jeder Streckenteil, der *außerhalb*
 * aller Ringe liegt, wird einzeln zurückgegeben. Innerhalb liegende Abschnitte fallen weg; am
 * Ein-/Austritt wird der Schnittpunkt mit der Kante ergänzt.
 *
 * [rings] sind die maskierenden Ringe, jeweils als Liste von Koordinatenpaaren. Punkte mit weniger
 * als zwei Koordinaten werden übersprungen.
 */
fun trackSegmentsOutside(
    track: List<List<Double>>,
    rings: List<List<List<Double>>>,
): List<List<List<Double>>> {
    // Fewer than two points cannot form a segment, so nothing is returned.
    if (track.size < 2) return emptyList()
    val masks = rings.mapNotNull { RingMask.create(it) }
    // If no ring yields a mask, the whole track is returned unchanged as one part.
    if (masks.isEmpty()) return listOf(track)

    val segments = mutableListOf<List<List<Double>>>()
    var current = mutableListOf<List<Double>>()
    var prev: List<Double>? = null
    var prevInside = false
    for (p in track) {
        // Skipped points do not update prev, so the crossing is computed from the last valid
        // point.
        if (p.size < 2) continue
        val inside = masks.any { it.contains(p[0], p[1]) }
        if (!inside) {
            if (prevInside) {
                // Leaving a mask: the last crossing along prev→p puts the boundary point at the
                // start of the new part.
                val c = prev?.let { crossingPoint(it, p, masks, takeLast = true) }
                c?.let { current.add(it) } // Austritt aus der Maske
            }
            current.add(p)
        } else if (!prevInside && current.isNotEmpty()) {
            // Entering a mask: the first crossing along prev→p closes the current part at the
            // edge.
            val c = prev?.let { crossingPoint(it, p, masks, takeLast = false) }
            c?.let { current.add(it) } // Eintritt in die Maske
            // A part with fewer than two points is dropped. Points inside a mask before any
            // outside point are never collected.
            if (current.size >= 2) segments.add(current)
            current = mutableListOf()
        }
        prev = p
        prevInside = inside
    }
    // Letzten offenen Abschnitt übernehmen.
    if (current.size >= 2) segments.add(current)
    return segments
}

/**
 * Punkt auf a→b am ersten (bzw. letzten) Schnitt mit irgendeinem Ring — Eintritts-/
 * Austrittspunkt der Kante; null, wenn es keinen Schnitt gibt.
 */
private fun crossingPoint(
    a: List<Double>,
    b: List<Double>,
    masks: List<RingMask>,
    takeLast: Boolean,
): List<Double>? {
    val ts = mutableListOf<Double>()
    for (mask in masks) mask.crossParams(a, b, ts)
    if (ts.isEmpty()) return null
    // Example: crossings at t = 0.2 and 0.7 give entry 0.2 and exit 0.7.
    val t = if (takeLast) ts.max() else ts.min()
    // Linear interpolation. For a=(0,0), b=(10,0) and t=0.3 the result is (3,0).
    return listOf(a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t)
}

/**
 * Parameter entlang a→b am Schnitt mit c→d, null falls parallel/ohne Durchschnitt in den Segmenten.
 */
internal fun segmentCrossT(
    a: List<Double>,
    b: List<Double>,
    c: List<Double>,
    d: List<Double>,
): Double? {
    val dx = b[0] - a[0]
    val dy = b[1] - a[1]
    val ex = d[0] - c[0]
    val ey = d[1] - c[1]
    val den = dx * ey - dy * ex
    // Zero means the edges are parallel or collinear, or one has zero length.
    if (den == 0.0) return null
    val cx = c[0] - a[0]
    val cy = c[1] - a[1]
    val t = (cx * ey - cy * ex) / den
    val u = (cx * dy - cy * dx) / den
    // Both parameters must lie in [0,1], endpoints included, for the hit to be on both segments.
    if (t < 0 || t > 1 || u < 0 || u > 1) return null
    return t
}
