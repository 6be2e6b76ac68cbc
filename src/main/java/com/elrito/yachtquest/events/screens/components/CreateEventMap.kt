/*
 * Shows an osmdroid map on which the user sets a rectangular game zone by moving a north-west
 * corner handle, a south-east corner handle and a centre handle. It also offers a long press to
 * recentre the zone and a button to jump to the device location. Local `nwPos`, `sePos` and
 * `centerPos` state holds the geometry and is kept in step with the `zone` argument except while a
 * drag is running. Map overlays are built once in a setup effect and then only repositioned by
 * `redrawZone`. Drag updates flow from `ZoneDragController` through `onDragChange` back to the
 * caller as a new `GameZoneInput`.
 */
package com.elrito.yachtquest.events.screens.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.elrito.yachtquest.R
import com.elrito.yachtquest.common.map.addSeamarkOverlay
import com.elrito.yachtquest.common.map.computeOffset
import com.elrito.yachtquest.common.map.zoneSidesMeters
import com.elrito.yachtquest.events.GameZoneInput
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import kotlin.math.roundToInt
import kotlin.math.sqrt

private const val HANDLE_TOUCH_RADIUS_PX = 90f
private const val ZONE_RADIUS_METERS = 250.0

/**
 * Adapts the map projection to `DragProjection`. The projection is read once, when this is called,
 * so the adapter reflects the pan and zoom of that moment. Each screen call converts the full
 * point again, and pixel inputs are truncated to Int before the reverse conversion.
 */
internal fun projectionOf(view: MapView): DragProjection {
    val p = view.projection
    return object : DragProjection {
        override fun screenX(lat: Double, lon: Double) = p.toPixels(GeoPoint(lat, lon), null).x.toFloat()
        override fun screenY(lat: Double, lon: Double) = p.toPixels(GeoPoint(lat, lon), null).y.toFloat()
        override fun geoLat(x: Float, y: Float) = p.fromPixels(x.toInt(), y.toInt()).latitude
        override fun geoLon(x: Float, y: Float) = p.fromPixels(x.toInt(), y.toInt()).longitude
    }
}

/**
 * `zone` uses lat2 as north, lat1 as south, lon1 as west and lon2 as east, as the corner mapping
 * below shows. Callbacks and controllers that are created once read the newest `onZoneChanged`
 * through `currentOnZoneChanged`.
 */
@Composable
fun CreateEventMap(
    zone: GameZoneInput,
    onZoneChanged: (GameZoneInput) -> Unit,
    modifier: Modifier = Modifier,
    onDismissFocus: () -> Unit = DismissFocusNoOp,
    skipGpsCentering: Boolean = false,
    onMapReady: (MapView) -> Unit = MapViewNoOp,
) {
    val ctx = LocalContext.current
    val currentOnZoneChanged = rememberUpdatedState(onZoneChanged)
    // Makes the GPS effect below a one-shot. It is set even when the lookup fails or returns
    // nothing.
    var initialLocationSet by remember { mutableStateOf(false) }
    // Starting this true when `skipGpsCentering` is set keeps the GPS effect from overwriting the
    // zone. The map still animates to the fix.
    val centeredOnGps = remember { mutableStateOf(skipGpsCentering) }
    val myLocationPos = remember { mutableStateOf<GeoPoint?>(null) }
    val gpsInProgress = remember { mutableStateOf(false) }
    // The initial check covers only fine location, while the launcher result also accepts coarse.
    var hasPermission by remember { mutableStateOf(
        ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    ) }

    val scope = rememberCoroutineScope()

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { perms -> hasPermission = perms[Manifest.permission.ACCESS_FINE_LOCATION] == true
                       || perms[Manifest.permission.ACCESS_COARSE_LOCATION] == true }

    LaunchedEffect(Unit) {
        if (!hasPermission) {
            launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    // NW is (north, west) = (lat2, lon1) and SE is (south, east) = (lat1, lon2).
    val nwPos = remember { mutableStateOf(GeoPoint(zone.lat2, zone.lon1)) }
    val sePos = remember { mutableStateOf(GeoPoint(zone.lat1, zone.lon2)) }
    val centerPos = remember { mutableStateOf(GeoPoint(
        (zone.lat1 + zone.lat2) / 2.0,
        (zone.lon1 + zone.lon2) / 2.0
    )) }
    // Shared with `ZoneHandleOverlay`. While it is true, incoming `zone` values do not overwrite
    // the local corners, so the drag is not pulled back mid-gesture.
    val isDragging = remember { mutableStateOf(false) }

    LaunchedEffect(zone) {
        if (!isDragging.value) {
            nwPos.value = GeoPoint(zone.lat2, zone.lon1)
            sePos.value = GeoPoint(zone.lat1, zone.lon2)
            centerPos.value = GeoPoint(
                (zone.lat1 + zone.lat2) / 2.0,
                (zone.lon1 + zone.lon2) / 2.0
            )
        }
    }

    // Created once and reused across recompositions. It starts at zoom 13 over (0, 0) until a GPS
    // fix moves it.
    val mapView = remember {
        MapView(ctx).apply {
            setClipChildren(true)
            setClipToPadding(true)
            setTileSource(TileSourceFactory.MAPNIK)
            addSeamarkOverlay(ctx)
            setMultiTouchControls(true)
            setTilesScaledToDpi(true)
            isHorizontalMapRepetitionEnabled = false
            isVerticalMapRepetitionEnabled = false
            controller.setZoom(13.0)
            controller.setCenter(GeoPoint(0.0, 0.0))
        }
    }

    val polygon = remember {
        Polygon().apply {
            // The fill uses the same RGB as the outline with a lower alpha byte, so the map shows
            // through the zone.
            outlinePaint.color = 0xFFC7A250.toInt()
            outlinePaint.strokeWidth = 3f
            fillPaint.color = 0x33C7A250.toInt()
        }
    }

    // These stay null until the setup effect creates the overlays, and `redrawZone` skips any that
    // are still null.
    val widthLabel = remember { mutableStateOf<Marker?>(null) }
    val heightLabel = remember { mutableStateOf<Marker?>(null) }
    val mNW = remember { mutableStateOf<Marker?>(null) }
    val mSE = remember { mutableStateOf<Marker?>(null) }
    val mCenter = remember { mutableStateOf<Marker?>(null) }
    val myLocMarker = remember { mutableStateOf<Marker?>(null) }
    val longPress = remember { mutableStateOf<MapEventsOverlay?>(null) }

    // Updates the local corners, redraws at once so the handles follow the finger, then reports
    // the new bounds to the caller.
    val onDragChange = { c: ZoneCorners ->
        nwPos.value = GeoPoint(c.nwLat, c.nwLon)
        sePos.value = GeoPoint(c.seLat, c.seLon)
        centerPos.value = GeoPoint(c.centerLat, c.centerLon)
        redrawZone(nwPos, sePos, polygon, widthLabel, heightLabel, mNW, mSE, mCenter, centerPos, mapView, ctx)
        currentOnZoneChanged.value(c.bounds())
        Unit
    }
    // Lets the once-created `ZoneDragController` call a lambda that captures the latest
    // composition's values.
    val currentOnDragChange = rememberUpdatedState(onDragChange)

    val dragController = remember {
        ZoneDragController(HANDLE_TOUCH_RADIUS_PX) { corners: ZoneCorners ->
            currentOnDragChange.value(corners)
        }
    }

    LaunchedEffect(zone) {
        if (!isDragging.value) {
            // Keeps the controller's hit-testing in line with an externally set zone. It is
            // skipped during a drag for the same reason as the sync above.
            dragController.corners = ZoneCorners(zone.lat2, zone.lon1, zone.lat1, zone.lon2)
        }
        // The long-press receiver holds the zone it recentres, so it is rebuilt for each new zone.
        longPress.value?.let { old ->
            mapView.overlays[mapView.overlays.indexOf(old)] = MapEventsOverlay(ZoneLongPressReceiver(onDismissFocus, zone, currentOnZoneChanged)).also { longPress.value = it }
        }
    }

    LaunchedEffect(mapView) {
        // Guards against adding a second set of overlays if this effect runs again.
        if (mNW.value != null) return@LaunchedEffect

        polygon.setPoints(rectPoints(nwPos.value, sePos.value))
        // Index 0 puts the zone polygon beneath every overlay already on the map.
        mapView.overlays.add(0, polygon)

        widthLabel.value = Marker(mapView).apply {
            setAnchor(0.5f, 1.3f)        // над северной стороной
            isDraggable = false
        }
        heightLabel.value = Marker(mapView).apply {
            setAnchor(1.0f, 0.5f)        // слева от западной стороны
            isDraggable = false
        }
        // The labels get no icon or position here; the `redrawZone` call at the end of this setup
        // fills both.
        mapView.overlays.add(1, widthLabel.value)
        mapView.overlays.add(2, heightLabel.value)

        mNW.value = Marker(mapView).apply {
            position = nwPos.value
            title = "СЗ угол"
            icon = makeCornerIcon(ctx)
            isDraggable = false
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        }
        mSE.value = Marker(mapView).apply {
            position = sePos.value
            title = "ЮВ угол"
            icon = makeCornerIcon(ctx)
            isDraggable = false
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        }
        mCenter.value = Marker(mapView).apply {
            position = centerPos.value
            setTitle("Переместить зону")
            setIcon(ContextCompat.getDrawable(ctx, R.drawable.ic_compass_rose))
            isDraggable = false
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
        }
        // Appended, so the handle markers draw above the polygon and labels.
        mapView.overlays.addAll(listOf(mNW.value, mSE.value, mCenter.value))

        // Added after the markers, so it is last in the list when setup finishes.
        mapView.overlays.add(ZoneHandleOverlay(dragController, isDragging, onDismissFocus))
        longPress.value = MapEventsOverlay(ZoneLongPressReceiver(onDismissFocus, zone, currentOnZoneChanged))
        // Inserting at index 1 shifts both labels up one slot, leaving the long-press overlay just
        // above the polygon.
        mapView.overlays.add(1, longPress.value)
        redrawZone(nwPos, sePos, polygon, widthLabel, heightLabel, mNW, mSE, mCenter, centerPos, mapView, ctx)
        // Called once, after all zone overlays exist and have been positioned.
        onMapReady(mapView)
    }

    // Redraws when the corners change through the `zone` sync. The `mNW` check skips runs before
    // setup has created the markers.
    LaunchedEffect(nwPos.value, sePos.value, centerPos.value) {
        if (mNW.value != null) redrawZone(nwPos, sePos, polygon, widthLabel, heightLabel, mNW, mSE, mCenter, centerPos, mapView, ctx)
    }

    LaunchedEffect(myLocationPos.value) {
        // The old marker is removed before a new one is added, so at most one location marker
        // comes from here. A null position only removes it.
        myLocMarker.value?.let { mapView.overlays.remove(it) }
        myLocationPos.value?.let { pos ->
            val m = Marker(mapView).apply {
                position = pos
                title = "Вы здесь"
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_my_location)
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            }
            // Index 1 puts the location marker above the polygon but below the other zone
            // overlays.
            mapView.overlays.add(1, m)
            myLocMarker.value = m
        }
    }

    LaunchedEffect(hasPermission) {
        // Runs again when permission is granted later, but `initialLocationSet` allows only one
        // lookup per composition.
        if (!hasPermission || initialLocationSet) return@LaunchedEffect
        try {
            val gp = requestLocation(ctx)
            if (gp != null) {
                myLocationPos.value = gp
                mapView.controller.animateTo(gp, 14.0, 500L)
                if (!centeredOnGps.value) {
                    centeredOnGps.value = true

                    // Taking 315 and 135 as compass bearings, a distance of √2 × 250 ≈ 353.6 m
                    // reaches the corners of a square that extends 250 m north, south, east and
                    // west of the fix. That gives a zone of about 500 m × 500 m.
                    val nwPoint = computeOffset(gp, sqrt(2.0) * ZONE_RADIUS_METERS, 315.0)
                    val sePoint = computeOffset(gp, sqrt(2.0) * ZONE_RADIUS_METERS, 135.0)

                    // Only the caller is told. The local corners follow through
                    // `LaunchedEffect(zone)` once the caller passes the new zone back in.
                    currentOnZoneChanged.value(
                        GameZoneInput(
                            lat1 = sePoint.latitude,
                            lon1 = nwPoint.longitude,
                            lat2 = nwPoint.latitude,
                            lon2 = sePoint.longitude,
                        )
                    )
                }

            }
        } catch (e: Exception) {
            // ошибка геолокации не мешает считать камеру готовой
        }
        // Set on success, on a null fix and after a caught exception alike, so a failed lookup is
        // not retried here.
        initialLocationSet = true
    }

    Box(modifier = modifier.fillMaxSize().clipToBounds()) {
        // The factory returns the remembered view and there is no update block. All map changes go
        // through the effects above.
        AndroidView(factory = { mapView }, modifier = Modifier.fillMaxSize())

        FloatingActionButton(
            onClick = {
                if (gpsInProgress.value) return@FloatingActionButton
                if (!hasPermission) {
                    launcher.launch(arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    ))
                } else {
                    // Set before launching, so a second tap made while this lookup runs returns
                    // early.
                    gpsInProgress.value = true
                    scope.launch { centerOnMyLocation(mapView, ctx, myLocationPos, gpsInProgress) }
                }
            },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp).size(44.dp),
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.surface,
            elevation = FloatingActionButtonDefaults.elevation(4.dp),
        ) { CreateEventMapIcons.myLocationIcon() }
    }
}

/**
 * Asks for one high-accuracy fix with interval 0 and max updates 1, delivered on the main looper.
 * It waits at most 5000 ms and returns null on timeout or when no `Location` comes back.
 * Exceptions thrown by the location client, such as a missing-permission `SecurityException`,
 * propagate to the caller.
 */
internal suspend fun requestLocation(ctx: Context): GeoPoint? {
    val loc = withTimeoutOrNull(5000) {
        suspendCancellableCoroutine<Location?> { cont ->
            val client = LocationServices.getFusedLocationProviderClient(ctx)
            val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0).setMaxUpdates(1).build()
            val callback = LocationUpdateCallback(client, cont)
            client.requestLocationUpdates(req, callback, Looper.getMainLooper())
            // The timeout cancels the wait: the request is removed then too.
            cont.invokeOnCancellation { client.removeLocationUpdates(callback) }
        }
    }
    return loc?.let { GeoPoint(it.latitude, it.longitude) }
}

/**
 * Corners run NW, NE, SE, SW, so consecutive points share a side of the rectangle.
 */
private fun rectPoints(nw: GeoPoint, se: GeoPoint): List<GeoPoint> = listOf(
    GeoPoint(nw.latitude, nw.longitude),
    GeoPoint(nw.latitude, se.longitude),
    GeoPoint(se.latitude, se.longitude),
    GeoPoint(se.latitude, nw.longitude),
)

/**
 * Moves every zone overlay to match `nwPos`, `sePos` and `centerPos` and rebuilds both length
 * labels. It allocates two new label bitmaps on each call, which happens on every drag update.
 */
private fun redrawZone(
    nwPos: MutableState<GeoPoint>,
    sePos: MutableState<GeoPoint>,
    polygon: Polygon,
    widthLabel: MutableState<Marker?>,
    heightLabel: MutableState<Marker?>,
    mNW: MutableState<Marker?>,
    mSE: MutableState<Marker?>,
    mCenter: MutableState<Marker?>,
    centerPos: MutableState<GeoPoint>,
    mapView: MapView,
    ctx: Context,
) {
    val nw = nwPos.value; val se = sePos.value
    polygon.setPoints(rectPoints(nw, se))

    // `w` is the east-west side and `h` the north-south side. Each is rounded for display, so
    // 499.6 becomes "500 м".
    val (w, h) = zoneSidesMeters(nw.latitude, nw.longitude, se.latitude, se.longitude)
    val midLat = (nw.latitude + se.latitude) / 2
    val midLon = (nw.longitude + se.longitude) / 2

    widthLabel.value?.apply {
        // The width label sits at the midpoint of the north edge and the height label at the
        // midpoint of the west edge. Their anchors push them outside the rectangle.
        position = GeoPoint(nw.latitude, midLon)
        icon = makeLabelBitmap(ctx, "${w.roundToInt()} м")
    }
    heightLabel.value?.apply {
        position = GeoPoint(midLat, nw.longitude)
        icon = makeLabelBitmap(ctx, "${h.roundToInt()} м")
    }

    mNW.value?.position = nw
    mSE.value?.position = se
    mCenter.value?.position = centerPos.value
    // Forces a repaint so the moved polygon, markers and new icons appear.
    mapView.invalidate()
}

/**
 * Draws a 56×56 px square inset by 2 px on every side, from 2 to 54. The gold fill is drawn first
 * and the white 3 px border on top. `half` holds the full size.
 */
private fun makeCornerIcon(ctx: Context): BitmapDrawable {
    val size = 56
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFC7A250.toInt()
        style = Paint.Style.FILL
    }
    val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }
    val half = size.toFloat()
    canvas.drawRect(2f, 2f, half - 2, half - 2, fill)
    canvas.drawRect(2f, 2f, half - 2, half - 2, stroke)
    return BitmapDrawable(ctx.resources, bmp)
}

/**
 * Text is drawn twice at the same spot: a white 4 px stroke, then a blue fill over it, so the
 * label stays readable over any tiles.
 */
private fun makeLabelBitmap(ctx: Context, text: String): BitmapDrawable {
    val textSize = 30f
    val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = 0xFFFFFFFF.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    val paintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = 0xFF1E88E5.toInt()
        style = Paint.Style.FILL
    }
    val bounds = Rect()
    // Ink bounds from the stroke paint set the bitmap size, with 4 px padding on each side. For
    // example, 60×22 bounds give a 68×30 bitmap, and empty text gives an 8×8 one.
    paintStroke.getTextBounds(text, 0, text.length, bounds)
    val pad = 4
    val w = bounds.width() + pad * 2
    val h = bounds.height() + pad * 2
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    // The baseline sits one descent above the bottom edge so descenders stay inside the bitmap. It
    // is clamped at 0 in case the descent is larger than the height.
    val y = (h - paintStroke.descent()).coerceAtLeast(0f)
    canvas.drawText(text, pad.toFloat(), y, paintStroke)
    canvas.drawText(text, pad.toFloat(), y, paintFill)
    return BitmapDrawable(ctx.resources, bmp)
}
