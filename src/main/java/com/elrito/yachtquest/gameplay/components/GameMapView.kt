package com.elrito.yachtquest.gameplay.components

import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.ViewGroup

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import com.elrito.yachtquest.common.map.contentKey
import com.elrito.yachtquest.common.map.toGeoPoints
import com.elrito.yachtquest.common.map.zoneRing
import com.elrito.yachtquest.data.network.dto.GameZoneDto
import com.elrito.yachtquest.data.network.dto.TickPayloadDto
import com.elrito.yachtquest.gameplay.SpeedCalculator

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline

/**
 * Top-level, so it outlives the composable. Overlays recorded here stay attached to the singleton
 * MapView and are reused by the next mount instead of being recreated.
 */
internal var cachedMapState: MapState? = null
    private set

/** Replaces the cached overlay state; null makes the next GameMapView mount start afresh. */
internal fun setCachedMapState(state: MapState?) {
    cachedMapState = state
}

@Composable
fun GameMapView(
    gameZone: GameZoneDto,
    tick: TickPayloadDto?,
    localGpsTrack: List<List<Double>> = emptyList(),
    currentGpsPosition: List<Double>? = null,
    currentGpsHeading: Double? = null,
    localTrackAlpha: Float = 0f,
    selfColor: String? = null,
    centerOnGpsTrigger: Long = 0L,
    zoomInTrigger: Long = 0L,
    zoomOutTrigger: Long = 0L,
    onMapTap: ((lat: Double, lon: Double) -> Unit)? = null,
    simulatorWaypoint: List<Double>? = null,  // [lat, lon] or null
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Get the singleton MapView — survives tab navigation
    val mapView = MapViewController.getOrCreateMapView(context)

    // Compute zone polygon points
    val zonePoints = remember(gameZone) {
        zoneRing(gameZone).map { GeoPoint(it.first, it.second) }
    }
    val zoneContentKey = remember(gameZone) { contentKey(gameZone) }

    // Initial center from zone
    val zoneBbox = remember(zonePoints) {
        // Extremes start inverted so the first point replaces all four. With no points they stay
        // inverted (north below south).
        var minLat = 90.0; var maxLat = -90.0; var minLon = 180.0; var maxLon = -180.0
        zonePoints.forEach { p ->
            if (p.latitude > maxLat) maxLat = p.latitude
            if (p.latitude < minLat) minLat = p.latitude
            if (p.longitude > maxLon) maxLon = p.longitude
            if (p.longitude < minLon) minLon = p.longitude
        }
        // osmdroid's BoundingBox order is north, east, south, west.
        BoundingBox(maxLat, maxLon, minLat, minLon)
    }
    val initialCenter = remember(zoneBbox) {
        GeoPoint((zoneBbox.latNorth + zoneBbox.latSouth) / 2, (zoneBbox.lonEast + zoneBbox.lonWest) / 2)
    }
    val initialZoom = remember(zoneBbox) {
        // 111,320 m per degree of latitude. A longitude degree shrinks by cos(latitude). For
        // example, 0.01° is about 1,113 m north–south, but at 60° latitude it is about 557 m
        // east–west.
        val latSpan = (zoneBbox.latNorth - zoneBbox.latSouth) * 111_320.0
        val lonSpan = (zoneBbox.lonEast - zoneBbox.lonWest) *
                111_320.0 * Math.cos(Math.toRadians(initialCenter.latitude))
        val maxSpan = maxOf(latSpan, lonSpan)
        // Each threshold doubles, one step per zoom level, matching the halving of map scale per
        // level. For example, a 1,113 m span falls under 1,600, giving zoom 14.
        when {
            maxSpan < 100 -> 18.0
            maxSpan < 200 -> 17.0
            maxSpan < 400 -> 16.0
            maxSpan < 800 -> 15.0
            maxSpan < 1600 -> 14.0
            maxSpan < 3200 -> 13.0
            else -> 12.0
        }
    }

    // Overlay state is cached across compositions so overlays survive remounts
    val state = cachedMapState ?: MapState().also { cachedMapState = it }
    // Gates all overlay effects; reset to false on dispose
    val overlaysReady = remember { mutableStateOf(true) }
    // Lives only as long as this composition; a remount starts with an empty cache.
    val iconCache = remember { mutableMapOf<String, Drawable>() }

    // Attach the mapView and create the labels overlay
    LaunchedEffect(Unit) {
        val mv = MapViewController.getOrCreateMapView(context)
        state.mapView = mv

        MapViewController.onResume()

        // Labels overlay — always present.
        if (state.playerLabels == null) {
            // Reads state.players on each draw. Markers without a title get no label, disabled
            // markers are skipped, and the speed suffix comes from the player's state.
            val labels = PlayerLabelsOverlay(
                MarkersOfPlayers(state),
                context.resources.displayMetrics.density,
                PlayerSpeedLabel(state),
            )
            mv.overlays.add(labels)
            state.playerLabels = labels
        }

        // Zone polygon is created by the dedicated effect (zoneContentKey).
        // Here we only mark as ready.
        overlaysReady.value = true
        Log.d(TAG, "mapView ready: overlays=${mv.overlays.size} zonePoly=${state.zonePolygon != null} zoneHash=${state.zoneHash} labels=${state.playerLabels != null}")
    }

    // Set initial center/zoom once view is ready
    LaunchedEffect(overlaysReady.value, initialCenter, initialZoom) {
        if (!overlaysReady.value) return@LaunchedEffect
        state.mapView?.controller?.setZoom(initialZoom)
        state.mapView?.controller?.setCenter(initialCenter)
    }

    // Center map on GPS when OK button pressed
    LaunchedEffect(overlaysReady.value, centerOnGpsTrigger) {
        if (!overlaysReady.value) return@LaunchedEffect
        val gps = currentGpsPosition ?: return@LaunchedEffect
        // A trigger of 0 or less means "not pressed"; any positive change fires. The position is
        // read at that moment and is not a key, so GPS updates alone never recenter.
        if (gps.size < 2 || centerOnGpsTrigger <= 0L) return@LaunchedEffect
        // Keeps the user's current zoom; 17 is used only when no map is attached.
        val zoom = state.mapView?.zoomLevelDouble ?: 17.0
        state.mapView?.controller?.animateTo(GeoPoint(gps[0], gps[1]), zoom, 500)
    }

    // Zoom +/- buttons
    LaunchedEffect(overlaysReady.value, zoomInTrigger) {
        if (!overlaysReady.value || zoomInTrigger <= 0L) return@LaunchedEffect
        state.mapView?.controller?.zoomIn()
    }
    LaunchedEffect(overlaysReady.value, zoomOutTrigger) {
        if (!overlaysReady.value || zoomOutTrigger <= 0L) return@LaunchedEffect
        state.mapView?.controller?.zoomOut()
    }

    // === ZONE POLYGON (only when content changes) ===
    // Dedicated dep on zoneContentKey — ensures remount-safe, tab-switch-safe re-render.
    LaunchedEffect(overlaysReady.value, zoneContentKey) {
        if (!overlaysReady.value) return@LaunchedEffect
        val mv = state.mapView ?: return@LaunchedEffect
        Log.d(TAG, "zone effect: pts=${zonePoints.size} zh=$zoneContentKey stateHash=${state.zoneHash} hasPoly=${state.zonePolygon != null} overlays=${mv.overlays.size}")
        // Only recreate if the polygon is missing or the zone content changed.
        if (state.zonePolygon != null && zoneContentKey == state.zoneHash) return@LaunchedEffect
        state.zonePolygon?.let { mv.overlays.remove(it) }
        state.zonePolygon = Polygon().apply {
            points = zonePoints
            outlinePaint.color = 0xFF757575.toInt()
            outlinePaint.strokeWidth = 8f
            fillPaint.color = 0x00000000
        }.also { it.passThroughTaps() }
        // Inserted at index 0 so the zone outline draws beneath markers, territories and lines,
        // since overlays draw in list order.
        mv.overlays.add(0, state.zonePolygon!!)
        state.zoneHash = zoneContentKey
        state.raisePlayerLabels(mv)
        Log.d(TAG, "zone RECREATED: pts=${zonePoints.size} zh=$zoneContentKey overlays=${mv.overlays.size}")
    }

    // === NEUTRAL ZONE POLYGON (only when hash changes) ===
    LaunchedEffect(overlaysReady.value, tick?.neutralZone?.hashCode() ?: 0) {
        if (!overlaysReady.value) return@LaunchedEffect
        val mv = state.mapView ?: return@LaunchedEffect
        val nz = tick?.neutralZone
        val hash = nz?.hashCode() ?: 0
        if (hash != state.neutralHash) {
            state.neutralPolygon?.let { mv.overlays.remove(it) }
            state.neutralPolygon = null
            // An empty ring removes the old polygon and adds none. Its hash is still stored, so it
            // is not rebuilt until the ring changes.
            nz?.takeIf { it.isNotEmpty() }?.let { ring ->
                state.neutralPolygon = Polygon().apply {
                    points = toGeoPoints(ring)
                    outlinePaint.color = 0xFF9E9E9E.toInt()
                    outlinePaint.strokeWidth = 2f
                    fillPaint.color = 0x339E9E9E
                }.also { it.passThroughTaps() }
                mv.overlays.add(state.neutralPolygon!!)
            }
            state.neutralHash = hash
        }
    }

    // === PLAYER MARKERS + TERRITORIES (only when player data changes) ===
    val players = tick?.players ?: emptyList()
    LaunchedEffect(overlaysReady.value, tick?.players?.hashCode(), selfColor) {
        if (!overlaysReady.value) return@LaunchedEffect
        val mv = state.mapView ?: return@LaunchedEffect
        // Remove markers for players no longer in tick
        val activeIds = players.map { it.participantId }.toSet()
        // The keys are copied into a new set before removal, so state.players is never modified
        // while it is being iterated.
        state.players.keys.toSet().minus(activeIds).forEach { id ->
            val ps = state.players[id]
            ps?.marker?.let { mv.overlays.remove(it) }
            ps?.territoryRings?.forEach { mv.overlays.remove(it) }
            ps?.captureLine?.let { mv.overlays.remove(it) }
            state.players.remove(id)
        }
        players.forEach { player ->
            val ps = state.players.getOrPut(player.participantId) { PlayerState() }
            // A missing or unparseable color falls back to the default hull color.
            val rawColor = parseHexColor(player.color) ?: Color(0xFF587175)
            val pColor = rawColor.toArgb()

            // Capture left/disconnected state for label rendering
            ps.left = player.left
            // Convert m/s to knots; players who left show 0
            ps.speedKnots = if (player.left) 0.0 else player.speed?.let { it * SpeedCalculator.MPS_TO_KNOTS }

            // Create ship marker on first appearance (hidden until the render effect positions it)
            if (ps.marker == null) {
                // The icon cache key is the raw color string plus the simulator flag, so players
                // sharing both reuse one Drawable. The flag is passed as withShadow: simulator
                // ships get a 76×119 px icon instead of 44×87.
                val simKey = "${player.color}:${player.simulator}"
                val icon = iconCache.getOrPut(simKey) {
                    markerIcon(context, rawColor, player.simulator)
                }
                // Title and icon are set only when the marker is created. Later name or color
                // changes in the tick do not reach an existing marker.
                ps.marker = Marker(mv).apply {
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    title = player.displayName
                    infoWindow = null
                    // Returns false so a ship tap is not consumed. The null info window means no
                    // popup.
                    setOnMarkerClickListener { _, _ -> false }
                    setIcon(icon)
                    isEnabled = false  // hidden until render effect sets position + visible
                    mv.overlays.add(this)
                }
            }

            // Hash-check territory
            val thash = player.territory?.hashCode() ?: 0
            // Rebuilds when the hash changes. It also rebuilds when territory became null while
            // rings remain, because null hashes to 0 and that can equal the stored hash.
            if (thash != ps.territoryHash || (player.territory == null && ps.territoryRings.isNotEmpty())) {
                // Remove old polygons
                ps.territoryRings.forEach { mv.overlays.remove(it) }
                ps.territoryRings = emptyList()
                player.territory?.forEach { ring ->
                    if (ring.size >= 3) {
                        val poly = Polygon().apply {
                            passThroughTaps()
                            points = toGeoPoints(ring)
                            outlinePaint.color = pColor
                            outlinePaint.strokeWidth = 4f
                            fillPaint.color = lightenColor(rawColor).toArgb()
                        }
                        mv.overlays.add(poly)
                        ps.territoryRings = ps.territoryRings + poly
                    }
                }
                ps.territoryHash = thash
            }

            // Capture line hash-check (only changes while actively capturing).
            val lhash = player.captureLine?.hashCode() ?: 0
            if (lhash != ps.captureLineHash || (player.captureLine == null && ps.captureLine != null)) {
                ps.captureLine?.let { mv.overlays.remove(it) }
                ps.captureLine = null
                // A capture line needs at least two points; shorter ones just clear the old line.
                player.captureLine?.takeIf { it.size >= 2 }?.let { ring ->
                    ps.captureLine = Polyline().apply {
                        passThroughTaps()
                        setPoints(toGeoPoints(ring))
                        outlinePaint.pathEffect = CAPTURE_LINE_DASH
                        outlinePaint.color = pColor
                        outlinePaint.strokeWidth = 5f
                    }
                    mv.overlays.add(ps.captureLine!!)
                    // Only the self player's line is stored here, and only that one gets the
                    // pulsing width.
                    if (player.isSelf) state.selfCaptureLine = ps.captureLine
                }
                ps.captureLineHash = lhash
            }
        }
        state.raisePlayerLabels(mv)
    }

    // === LABELS + TERRITORIES have no frequent-update effect ===
    // Territories update via the player-data effect above (hash check only on data change).

    // === SHIP POSITION + ROTATION + VISIBILITY ===
    LaunchedEffect(overlaysReady.value, currentGpsPosition, currentGpsHeading, players.hashCode()) {
        if (!overlaysReady.value) return@LaunchedEffect
        players.forEach { player ->
            val ps = state.players[player.participantId] ?: return@forEach
            // For the self player, local GPS position and heading override the server's values
            // when present.
            val pos = if (player.isSelf && currentGpsPosition != null) currentGpsPosition else player.position
            val heading = if (player.isSelf && currentGpsHeading != null) currentGpsHeading else player.heading
            // Markers start disabled. They become visible only once a position with at least lat
            // and lon arrives, and are hidden again when it is lost.
            if (markerPositionOrNull(pos) != null) {
                pos?.let { ps.marker?.position = GeoPoint(it[0], it[1]); ps.marker?.isEnabled = true }
                ps.marker?.rotation = markerRotationDeg(heading)
            } else {
                ps.marker?.isEnabled = false
            }
        }
        // Single invalidate after all marker updates.
        state.mapView?.invalidate()
    }

    // === GPS TRACK POLYLINES (only on hash/alpha/selfColor change) ===
    // Re-slice via trackSegmentsOutside; drawn as dashed lines in the self color.
    // Masking depends on the self player's territory too.
    val territoryForSlicing = tick?.players?.firstOrNull { it.isSelf }?.territory
    val trackMaskHash = territoryForSlicing?.hashCode() ?: 0

    LaunchedEffect(overlaysReady.value, localGpsTrack.hashCode(), localTrackAlpha, selfColor, trackMaskHash) {
        if (!overlaysReady.value) return@LaunchedEffect
        val mv = state.mapView ?: return@LaunchedEffect
        val hash = localGpsTrack.hashCode()
        if (hash == state.lastGpsTrackHash &&
            localTrackAlpha == state.lastGpsTrackAlpha &&
            trackMaskHash == state.lastTrackMaskHash &&
            selfColor == state.lastGpsTrackColor
        ) return@LaunchedEffect

        // Slice track into segments outside the own territory.
        val segments = trackSegmentsOutside(localGpsTrack, territoryForSlicing ?: emptyList())
        // Existing track polylines are removed even when nothing is drawn. So zero alpha, no self
        // color, or a track fully inside the territory clears the track.
        val shouldDraw = localTrackAlpha > 0f && selfColor != null && segments.isNotEmpty()

        // Remove existing polylines and re-add one per segment.
        state.gpsTrackPolylines.forEach { mv.overlays.remove(it) }
        state.gpsTrackPolylines.clear()

        if (shouldDraw) {
            // Track opacity is 60 % of localTrackAlpha: an alpha of 1.0 draws at 0.6, and 0.5
            // draws at 0.3.
            val color = parseHexColor(selfColor!!)?.copy(alpha = localTrackAlpha * 0.6f)
                ?: Color(0xFF587175).copy(alpha = localTrackAlpha * 0.6f)
            val trackArgb = color.toArgb()
            segments.forEach { seg ->
                val piece = Polyline().apply {
                    passThroughTaps()
                    setPoints(toGeoPoints(seg))
                    outlinePaint.color = trackArgb
                    outlinePaint.strokeWidth = 4f
                    outlinePaint.pathEffect = GPS_TRACK_DASH
                }
                mv.overlays.add(piece)
                state.gpsTrackPolylines.add(piece)
            }
            state.raisePlayerLabels(mv)
        }
        // Recorded even when nothing was drawn, so an unchanged empty result is not recomputed.
        state.lastGpsTrackHash = hash
        state.lastGpsTrackAlpha = localTrackAlpha
        state.lastTrackMaskHash = trackMaskHash
        state.lastGpsTrackColor = selfColor
    }

    // === CAPTURE LINE ANIMATION (4-9 px pulsating)
    // Applies to the self player's capture line; skipped while there is none. ===
    val pulse = rememberInfiniteTransition(label = "capture-pulse")
    // Width runs 4 → 9 px in 800 ms and back, so a full pulse takes 1.6 s.
    val animatedPx by pulse.animateFloat(
        initialValue = 4f, targetValue = 9f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse-width",
    )
    LaunchedEffect(overlaysReady.value, animatedPx) {
        if (!overlaysReady.value) return@LaunchedEffect
        // The map draws the new width only once it is invalidated.
        state.selfCaptureLine?.let { it.outlinePaint.strokeWidth = animatedPx; state.mapView?.invalidate() }
    }

    // Tap listener — only active when onMapTap != null.
    // Uses osmdroid's MapEventsOverlay; the latest callback is read through rememberUpdatedState.
    val mapTapHolder = rememberUpdatedState(newValue = onMapTap)
    // Keyed on whether a callback exists, not on the lambda itself. Swapping callbacks never
    // rebuilds the overlay, because mapTapHolder always supplies the latest one.
    LaunchedEffect(overlaysReady.value, onMapTap != null) {
        val mv = state.mapView ?: return@LaunchedEffect
        if (!overlaysReady.value) return@LaunchedEffect
        if (onMapTap != null && state.tapOverlay == null) {
            // Inserted at index 0, the bottom of the overlay list, so it sees a tap only after
            // every overlay above has passed it on. This is why polygons, lines and ship markers
            // all return false from their click listeners.
            state.tapOverlay = MapEventsOverlay(MapTapReceiver(mapTapHolder)).also { mv.overlays.add(0, it) }
        } else if (onMapTap == null && state.tapOverlay != null) {
            mv.overlays.remove(state.tapOverlay)
            state.tapOverlay = null
        }
    }

    // === WAYPOINT DOT (simulator destination) ===
    // Small circle at the waypoint coordinate. Hidden when simulatorWaypoint is null.
    LaunchedEffect(overlaysReady.value, simulatorWaypoint, selfColor) {
        val mv = state.mapView ?: return@LaunchedEffect
        if (!overlaysReady.value) return@LaunchedEffect
        val wp = simulatorWaypoint
        if (wp != null && wp.size >= 2) {
            val color = (parseHexColor(selfColor ?: "") ?: Color(0xFF587175)).toArgb()
            // Created once and reused. When the waypoint is cleared the marker is disabled, not
            // removed.
            val marker = state.waypointMarker ?: Marker(mv).apply {
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                infoWindow = null
                mv.overlays.add(this)
                state.waypointMarker = this
                state.raisePlayerLabels(mv)
            }
            // The icon is rebuilt on every run, so a self color change also recolors the dot.
            marker.icon = waypointIcon(context, color)
            marker.position = GeoPoint(wp[0], wp[1])
            marker.isEnabled = true
        } else {
            state.waypointMarker?.isEnabled = false
        }
        mv.invalidate()
    }

    // AndroidView — just draws the persistent MapView
    AndroidView(
        factory = { ctx ->
            // Remove from any existing parent to avoid IllegalStateException
            (mapView.parent as? ViewGroup)?.removeView(mapView)
            mapView
        },
        modifier = modifier.fillMaxSize(),
    )

    // On dispose gate the overlay effects again and pause the singleton mapView, which is kept
    DisposableEffect(Unit) {
        // Overlays, cachedMapState and the MapView stay, so the next mount picks them up and
        // resumes the view.
        MapReadyDisposable(overlaysReady)
    }
}

/** Click listeners returning `false`, so taps on Polygons/Polylines are not consumed
 *  and reach the overlays below them. */
private fun Polygon.passThroughTaps() {
    setOnClickListener { _, _, _ -> false }
}

private fun Polyline.passThroughTaps() {
    setOnClickListener { _, _, _ -> false }
}

// --- Helpers ---

private const val YACHT_SILHOUETTE_PATH_DATA = "M  84 4 C  85.95 5.67   87.35 7.59   88.81 9.69 C  89.23 10.26   89.65 10.84   90.08 11.43 C  91.41 13.27   92.71 15.13   94 17 C  94.42 17.61   94.84 18.21   95.28 18.84 C  98.28 23.17   101.17 27.56   104 32 C  104.37 32.58   104.74 33.16   105.12 33.75 C  120.12 57.51   132.41 83.27   141 110 C  141.13 110.4   141.13 110.4   141.8 112.44 C  145.44 123.65   147.88 134.89   149.81 146.5 C  149.92 147.13   150.02 147.75   150.13 148.4 C  157.26 191.37   157.7 257.41   133.44 295.56 C  126.74 303.12   117.24 304   107.73 304.63 C  86.79 305.85   65.41 305.89   44.5 304.25 C  43.64 304.19   42.77 304.13   41.89 304.06 C  34.76 303.37   27.17 301.2   22.25 295.69 C  17.63 289.8   15.87 283.13   14 276 C  13.87 275.5   13.73 274.99   13.6 274.48 C  6.33 246.76   1.78 218.57   1.75 189.88 C  1.75 189.18   1.75 188.49   1.75 187.77 C  1.84 125.79   26.52 64.95   63.19 15.56 C  63.69 14.89   64.19 14.21   64.7 13.52 C  75.05 -0.24   75.05 -0.24   84 4 Z"
private const val YACHT_WHITE_PARTS_PATH_DATA = "M  77 11 C  91.71 15.85   103.07 45.32   109.88 57.93 C  110.91 59.84   111.97 61.73   113.05 63.62 C  134.46 101.75   145.28 145.77   145.19 189.38 C  145.19 189.98   145.19 190.58   145.18 191.2 C  145.09 219.63   140.69 247.64   133 275 C  132.83 275.63   132.65 276.26   132.47 276.91 C  128.99 289.24   128.99 289.24   124 293 C  104.29 302.98   69.67 297.84   48.26 296.42 C  46.75 296.32   45.23 296.23   43.71 296.15 C  37.43 295.64   32.83 294.14   28 290 C  5.53 262.24   7.5 195.97   10.82 162.63 C  14.38 129.66   25.28 98.54   40 69 C  40.43 68.13   40.86 67.27   41.3 66.37 C  50.67 47.51   61.97 26.03   77 11 Z M  77 20 C  75.6 21.57   74.36 23.12   73.12 24.81 C  72.93 25.08   72.93 25.08   71.93 26.43 C  43.32 66   22.22 114.05   18 163 C  17.89 164.11   17.78 165.22   17.67 166.34 C  14.61 199.5   18.66 233.79   27.56 265.81 C  27.7 266.33   27.85 266.84   27.99 267.37 C  32.62 283.98   32.62 283.98   37.56 286.93 C  42.16 288.72   47.19 288.86   52.06 289.19 C  52.6 289.23   53.14 289.27   53.69 289.31 C  71.38 290.58   89.25 290.68   106.94 289.31 C  107.78 289.26   108.62 289.21   109.48 289.15 C  114.19 288.7   117.37 287.77   120.83 284.44 C  122.75 282.07   123.66 279.73   124.5 276.81 C  124.69 276.18   124.89 275.55   125.09 274.91 C  144.04 211.1   142.85 142.26   104.18 57.48 C  87.52 27.17   87.52 27.17   79 20 C  78.34 20   77.68 20   77 20 Z M  91 91 C  91.87 92.85   91.87 92.85   92 95 C  90.79 96.52   90.79 96.52   88.91 97.95 C  88.57 98.22   88.57 98.22   86.86 99.57 C  86.12 100.12   85.38 100.68   84.62 101.25 C  83.13 102.42   81.64 103.6   80.15 104.77 C  79.43 105.33   78.71 105.89   77.96 106.47 C  69.17 113.31   62.54 121.01   56 130 C  55.6 130.55   55.19 131.1   54.78 131.66 C  46.29 143.44   40.34 157.18   36 171 C  35.34 170.67   34.68 170.34   34 170 C  33.91 167.77   33.95 165.72   34.12 163.5 C  34.18 162.83   34.23 162.16   34.28 161.48 C  36.18 140.38   44.23 118.26   60.07 103.55 C  68.31 96.93   79.97 89.08   91 91 Z M  116.438 136.625 C  116.957 137.075   117.468 137.535   117.998 138.005 C  116.918 143.375   113.108 145.505   108.817 148.505 C  100.448 154.555   92.6475 161.075   84.9975 168.005 C  84.5575 168.395   84.1075 168.795   83.6575 169.205 C  72.3675 179.405   63.9675 192.585   56.9975 206.005 C  56.6375 206.695   56.2775 207.385   55.8975 208.095 C  46.1975 226.745   40.8275 246.385   36.9975 267.005 C  33.8675 263.105   34.6175 258.465   34.6275 253.685 C  34.6275 253.185   34.6275 252.675   34.6275 252.155 C  34.6975 235.615   37.9175 219.385   43.9975 204.005 C  44.1275 203.685   44.1275 203.685   44.7475 202.075 C  54.6375 176.845   71.8775 152.665   96.9975 141.005 C  110.927 135.215   110.927 135.215   116.438 136.625 Z"

/**
 * Parsed once and shared. markerIcon copies these paths before scaling, so the shared originals
 * are never transformed.
 */
private val yachtSilhouettePath: Path by lazy(YachtSilhouettePath)
private val yachtWhitePartsPath: Path by lazy(YachtWhitePartsPath)

// Waypoint dot — white disc with a colored ring and a colored center dot
private fun waypointIcon(ctx: android.content.Context, colorArgb: Int): android.graphics.drawable.Drawable {
    // Disc radius 22. The ring at radius 20 with a 4 px stroke covers 18–22, reaching the disc
    // edge around a 6 px center dot.
    val size = 48
    val bmp = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bmp)
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
    val cx = size / 2f; val cy = size / 2f
    // White background disc
    paint.style = android.graphics.Paint.Style.FILL
    paint.color = android.graphics.Color.WHITE
    canvas.drawCircle(cx, cy, cx - 2f, paint)
    // Solid color inner ring
    paint.style = android.graphics.Paint.Style.STROKE
    paint.strokeWidth = 4f
    paint.color = colorArgb
    canvas.drawCircle(cx, cy, cx - 4f, paint)
    // Center dot in the same color
    paint.style = android.graphics.Paint.Style.FILL
    canvas.drawCircle(cx, cy, 6f, paint)
    return android.graphics.drawable.BitmapDrawable(ctx.resources, bmp)
}


private fun markerIcon(ctx: android.content.Context, color: Color, withShadow: Boolean = false): android.graphics.drawable.Drawable {
    // Ship marker — vector yacht silhouette.
    val shadowPadding = if (withShadow) 16 else 0
    val shipW = 44 + shadowPadding * 2
    val shipH = 87 + shadowPadding * 2
    val bmp = android.graphics.Bitmap.createBitmap(shipW, shipH, android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bmp)

    if (withShadow) {
        // Blurred grey ellipse under the hull, offset slightly down-right.
        val shadow = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            this.color = 0x80808080.toInt()
            maskFilter = android.graphics.BlurMaskFilter(12f, android.graphics.BlurMaskFilter.Blur.NORMAL)
        }
        // With the 16 px padding the oval spans (8, 8) to (68, 111).
        val inset = shadowPadding * 0.5f
        val extent = shadowPadding * 1.5f
        canvas.drawOval(inset, inset, 44 + extent, 87 + extent, shadow)
    }

    // Maps the 155×307 path space onto the 44×87 px hull.
    val scaleX = 44 / 155f
    val scaleY = 87 / 307f
    // The hull sits inside the shadow padding, centred on the bitmap like the shadow.
    val scaleM = android.graphics.Matrix().apply { postScale(scaleX, scaleY); postTranslate(shadowPadding.toFloat(), shadowPadding.toFloat()) }
    val silhouette = android.graphics.Path(yachtSilhouettePath).also { it.transform(scaleM) }
    val whiteParts = android.graphics.Path(yachtWhitePartsPath).also { it.transform(scaleM) }

    // White border — FILL_AND_STROKE with a 6px stroke gives a halo around the hull.
    val border = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.FILL_AND_STROKE
        strokeWidth = 6f
        this.color = 0xFFFFFFFF.toInt()
        strokeJoin = android.graphics.Paint.Join.ROUND
    }
    // Drawn in this order: the 6 px stroke extends 3 px past the fill, and the fill then covers
    // the inner half, leaving a 3 px white halo.
    canvas.drawPath(silhouette, border)

    // Player-color hull fill.
    val fill = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.FILL
        this.color = color.toArgb()
    }
    canvas.drawPath(silhouette, fill)

    // Inner white detail.
    val whiteDetail = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        style = android.graphics.Paint.Style.FILL
        this.color = 0xFFFFFFFF.toInt()
    }
    canvas.drawPath(whiteParts, whiteDetail)

    return android.graphics.drawable.BitmapDrawable(ctx.resources, bmp)
}

/** Returns the position if it holds at least lat and lon, else
 *  null → the player's marker is hidden. */
fun markerPositionOrNull(position: List<Double>?): List<Double>? =
    position?.takeIf { it.size >= 2 }

/** Compass heading in degrees → osmdroid marker rotation, normalized to [0, 360). */
fun markerRotationDeg(heading: Double?): Float {
    val raw = heading?.toFloat() ?: 0f
    // Subtracting from 360 flips the clockwise compass heading into osmdroid's counter-clockwise
    // marker rotation. The double modulo keeps negative and oversized input in range: 90 gives
    // 270, 0 gives 0, -30 gives 30, and 400 gives 320. A null heading counts as 0.
    return ((360f - raw) % 360f + 360f) % 360f
}

// Dash patterns for capture lines and the local GPS track.
private val CAPTURE_LINE_DASH = android.graphics.DashPathEffect(floatArrayOf(12f, 8f), 0f)
private val GPS_TRACK_DASH = android.graphics.DashPathEffect(floatArrayOf(8f, 6f), 0f)
private const val TAG = "ZoneDraw"

/** Fill alpha of territory polygons. */
const val TERRITORY_FILL_ALPHA = 0.55f

/** Lighten color mix factor for territory fill. */
const val TERRITORY_LIGHTEN_FACTOR = 0.65f

/** Lighten a color by mixing with white — territory fill. */
fun lightenColor(c: Color, factor: Float = TERRITORY_LIGHTEN_FACTOR): Color {
    // Mixes each channel toward white. For example, a red of 0.2 with factor 0.65 becomes 0.2 +
    // 0.8 × 0.65 = 0.72.
    val r = c.red + (1f - c.red) * factor
    val g = c.green + (1f - c.green) * factor
    val b = c.blue + (1f - c.blue) * factor
    // The input alpha is discarded; every territory fill uses TERRITORY_FILL_ALPHA.
    return Color(r, g, b, TERRITORY_FILL_ALPHA)
}
