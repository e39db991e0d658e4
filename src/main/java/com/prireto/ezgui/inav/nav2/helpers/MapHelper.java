/*
 * Draws a drone mission on a Google map and keeps the map state in step with it. It places
 * permanent pilot, home and UAV markers, draggable waypoint markers with generated icons, the
 * mission track with RTH dashed segments, a trail of recent UAV positions, and clickable polygons.
 * The constructor adds the permanent markers, forwards map touch and drag events to an
 * onMapListener, and registers this object as the map's location source when location permission
 * is granted. Waypoint markers are kept in markersHashMap by marker id, which the elevation
 * callback uses to redraw their icons after terrain heights arrive. Camera animations raise
 * isCameraAnimating, and the shared callback lowers it again.
 */
package com.prireto.ezgui.inav.nav2.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.shared.Log;
import com.daldarel.multiwii.shared.nav.Waypoint;
import com.daldarel.multiwii.shared.nav.WaypointAction;
import com.prireto.ezgui.inav.R;
import com.prireto.ezgui.inav.nav2.mission.MissionHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapHelper implements LocationSource {
    private final int ICON_SIZE_DP = 48;//dp
    private int UAVType = 14;
    /**
     * Reused for every UAV update instead of allocating a new Location, so a listener that keeps
     * the reference sees it change.
     */
    private Location UAVLocation = new Location("UAVLocation");
    private Context context;
    private BitmapDescriptor UAVIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_quadx1);
    private Marker UAVMarker;
    private Marker homeMarker;
    private Marker pilotMarker;
    /**
     * Holds only waypoint markers, keyed by the id the map assigned; insertion order is kept, and
     * the map is emptied by mapClear.
     */
    private Map<String, Marker> markersHashMap = new LinkedHashMap<>();
    private Polyline WPPathPolyLine;
    private Polyline FlightPathPolyLine;
    private OnLocationChangedListener onLocationChangedListener;
    private GoogleMap map;
    /**
     * Dot, 20 px gap, 30 px dash, 20 px gap; shared by the accuracy circle and the dashed RTH
     * segments.
     */
    private List<PatternItem> linePattern = Arrays.asList(new Dot(), new Gap(20), new Dash(30), new Gap(20));
    private PolylineOptions polylineOptions_FlightPath = new PolylineOptions().color(Color.argb(100, 0, 255, 255));
    private final List<LatLng> flightPathPoints = new ArrayList<>();
    /**
     * Upper bound on the UAV trail; once reached, each new point drops the oldest one.
     */
    private final int FlyingPathPointsCount = 100;
    private Circle pilotMarkerAccuracyCircle;
    private final int MISSION_TRACK_COLOR = Color.argb(128, 247, 255, 11);
    private final int POLYGON_COLOR = Color.argb(128, 150, 255, 11);
    private ElevationAPI elevationAPI;
    private onMapListener onMapListener;
    /**
     * Terrain elevation of the first waypoint, filled in by the elevation callback; each waypoint
     * label shows its own elevation minus this value.
     */
    private float referenceAltitude_m = 0;

    private int firstWPAltitude_cm = 0;

    /**
     * Read only when a waypoint marker is created, so changing it does not affect markers already
     * on the map.
     */
    private boolean markersDraggable = false;
    /**
     * Chooses, at marker creation, between the text card icon with a bottom-left anchor and the
     * small red dot with a centre anchor; existing markers keep their style.
     */
    private boolean waypointsInfoVisible = true;
    /**
     * Set to true right before an animation that uses cancelableCallback, and cleared when that
     * animation finishes or is cancelled.
     */
    private boolean isCameraAnimating = false;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        onLocationChangedListener = null;
    }

    public MapHelper(final Context context, final GoogleMap map) {
        this.context = context;
        this.map = map;

        // Must run before the click listener below is used, because that listener reads the ids of
        // the pilot and UAV markers.
        addPermanentMarkers();

        // Fine or coarse permission is enough. The UAV position is supplied as the location, but
        // the built-in my-location layer stays off.
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            map.setLocationSource(this);
            map.setMyLocationEnabled(false);
        }

        map.getUiSettings().
                setMapToolbarEnabled(false);

        map.getUiSettings().setCompassEnabled(false);


        elevationAPI = new ElevationAPI(context);
        elevationAPI.setElevationApiListener(new ElevationAPI.ElevationAPIListener() {
            @Override
            public void OnDataDownloaded(MissionHandler missionHandler) {
                // The first waypoint's terrain height becomes the zero point for every elevation
                // label, so the mission must hold at least one waypoint here.
                referenceAltitude_m = missionHandler.getMission().getWaypoints().get(0).getElevation();

                firstWPAltitude_cm = missionHandler.getMission().getWaypoints().get(0).getAlt_cm();
                // Each waypoint must already have a marker in markersHashMap, as added by
                // addWPMarker, for its icon to be rebuilt with the new elevations.
                for (Waypoint wp : missionHandler.getMission().getWaypoints()) {
                    markersHashMap.get(wp.getMarkerId()).setIcon(generateWPMarkerIcon(wp));
                }
            }
        });


        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click. Taps on the pilot or UAV marker reach no
                // listener and do not open an info window or move the camera.
                if (marker.getId().equals(pilotMarker.getId())) {
                    return true;
                }
                if (marker.getId().equals(UAVMarker.getId())) {
                    return true;
                }

                // Waypoint marker clicks are also consumed, so the default info window and camera
                // centring never happen; the listener decides what to show.
                if (onMapListener != null) onMapListener.onMarkerClick(marker);
                return true;
            }
        });


        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (onMapListener != null) onMapListener.onMapClick(latLng);
            }
        });


        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (onMapListener != null) onMapListener.onMapLongClick(latLng);
            }
        });


        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if (onMapListener != null) onMapListener.onMarkerDragStart(marker);
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if (onMapListener != null) onMapListener.onMarkerDragEnd(marker);
            }
        });


        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                if (onMapListener != null) onMapListener.onPolygonClick(polygon);
            }
        });

    }


    public void setDownloadingElevationsEnabled(boolean enabled) {
        // Only forwards the flag; with no ElevationAPI the call does nothing.
        if (elevationAPI != null) elevationAPI.setEnabled(enabled);
    }


    public boolean isWaypointsInfoVisible() {
        return waypointsInfoVisible;
    }

    public void setWaypointsInfoVisible(boolean waypointsInfoVisible) {
        this.waypointsInfoVisible = waypointsInfoVisible;
    }

    public boolean isCameraAnimating() {
        return isCameraAnimating;
    }

    public void setOnMapListener(MapHelper.onMapListener onMapListener) {
        this.onMapListener = onMapListener;
    }

    public void getElevations(MissionHandler missionHandler) {
        // Results come back asynchronously through the listener set in the constructor, which
        // updates referenceAltitude_m and every waypoint icon.
        elevationAPI.DownloadData(missionHandler);
    }


    /**
     * Also called from mapClear after map.clear has removed everything, so it recreates all
     * permanent objects from scratch.
     */
    private void addPermanentMarkers() {
        pilotMarker = map.addMarker(new MarkerOptions().
                position(new LatLng(0, 0)).
                title(context.getString(R.string.pilot)).
                draggable(false).
                icon(generatePilotIcon()).
                anchor(0.5f, 0.5f).
                flat(false).
                zIndex(100).
                visible(false));

        // Field initialisers run before the constructor body, so this is 0,0 on first construction
        // and the last pilot fix after a mapClear.
        setPilotMarkerPosition(lastPilotPosition);//send last known position

        // Centred on the marker just placed. It stays hidden until the pilot has a non-zero
        // position, and its 100 m radius is changed through
        // setPilotMarkerPositionAccuracyCircleRadius.
        pilotMarkerAccuracyCircle = map.addCircle(new CircleOptions().
                center(pilotMarker.getPosition()).
                radius(100).
                strokeColor(Color.BLUE).
                strokeWidth(Functions.convertDpToPixel(2, context)).
                strokePattern(linePattern).
                fillColor(Color.argb(50, 0, 0, 255)).
                visible(false));


        homeMarker = map.addMarker(new MarkerOptions().
                position(new LatLng(0, 0)).
                title(context.getString(R.string.Home)).
                draggable(false).
                icon(generateHomeIcon()).
                anchor(0.5f, 0.5f).
                flat(false).
                zIndex(100).
                visible(false));


        // Cached in UAVIcon, while setUAVType builds a new icon directly for the marker.
        UAVIcon = generateUAVIcon();
        UAVMarker = map.addMarker(new MarkerOptions().
                position(new LatLng(0, -0.01)).
                title(context.getString(R.string.Model)).
                icon(UAVIcon).
                draggable(false).
                anchor(0.5f, 0.5f).
                flat(true).
                zIndex(100));
        // Hidden until setUAVLocation or showUavMarker reveals it.
        UAVMarker.setVisible(false);


    }

    public void setHomeMarkerPosition(final LatLng latLng) {
        if (homeMarker == null) return;
        homeMarker.setPosition(latLng);

        // Exactly 0,0 means "no home yet": the marker is hidden there and shown for any other
        // position.
        homeMarker.setVisible(homeMarker.getPosition().latitude != 0 || homeMarker.getPosition().longitude != 0);

    }

    private LatLng lastPilotPosition = new LatLng(0, 0);

    /**
     * The marker and circle are shown when either coordinate is non-zero. The position is also
     * kept in lastPilotPosition so it can be restored after mapClear.
     */
    public void setPilotMarkerPosition(final LatLng latLng) {
        if (pilotMarker != null) {
            pilotMarker.setPosition(latLng);
            pilotMarker.setVisible(pilotMarker.getPosition().latitude != 0 || pilotMarker.getPosition().longitude != 0);
        }

        if (pilotMarkerAccuracyCircle != null) {
            pilotMarkerAccuracyCircle.setCenter(latLng);
            // Visibility is taken from the marker's own position, so the circle is shown or hidden
            // together with the pilot marker.
            pilotMarkerAccuracyCircle.setVisible(pilotMarker.getPosition().latitude != 0 || pilotMarker.getPosition().longitude != 0);
        }

        lastPilotPosition = latLng;
    }


    public void setPilotMarkerPositionAccuracyCircleRadius(double radius) {
        if (pilotMarkerAccuracyCircle != null) {
            pilotMarkerAccuracyCircle.setRadius(radius);
        }
    }

    public double getPilotMarkerPositionAccuracyCircleRadius() {
        // Returns 0 before the circle exists.
        if (pilotMarkerAccuracyCircle != null) {
            return pilotMarkerAccuracyCircle.getRadius();
        } else return 0;
    }


    public LatLng getPilotMarkerPosition() {
        // Null when the permanent markers have not been created.
        if (pilotMarker != null) {
            return pilotMarker.getPosition();
        } else return null;
    }


    public void setPilotMarkerHeading(float heading) {
        // The pilot marker is not flat, so this rotation is relative to the screen rather than to
        // north.
        if (pilotMarker != null) pilotMarker.setRotation(heading);
    }

    public float getPilotMarkerHeading() {
        if (pilotMarker != null) return pilotMarker.getRotation();
        else return 0;
    }


    public void showUavMarker(boolean show) {
        // The next setUAVLocation call recomputes visibility from the coordinates and can override
        // this.
        UAVMarker.setVisible(show);
    }


    public void setMapType(int type) {
        map.setMapType(type);
    }

    public String addWPMarker(Waypoint waypoint) {

        BitmapDescriptor markerIcon;
        // The text card is anchored at its bottom-left corner, so the card's corner sits on the
        // waypoint position.
        float anchorX = 0f, anchorY = 1f;

        // Waypoint, the two position holds, RTH, POI and land get the generated icon; any other
        // action falls back to a blue default pin.
        switch (waypoint.getAction()) {
            case WaypointAction.ACTION_WAYPOINT:
                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            case WaypointAction.ACTION_POSHOLD_UNLIM:

                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            case WaypointAction.ACTION_POSHOLD_TIME:

                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            case WaypointAction.ACTION_RTH:

                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            case WaypointAction.ACTION_SET_POI:

                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            case WaypointAction.ACTION_LAND:

                markerIcon = generateWPMarkerIcon(waypoint);
                break;
            default:
                markerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
                break;
        }

        if (!waypointsInfoVisible) {//if marker is in bitmap form we set anchor to center
            anchorX = 0.5f;
            anchorY = 0.5f;
        }

        Marker marker = map.addMarker(new MarkerOptions().
                position(waypoint.getLatLng()).
                draggable(true).
                icon(markerIcon).
                anchor(anchorX, anchorY));


        marker.setTitle(waypoint.getTitle()); //so the info window shows up

        marker.setSnippet(waypoint.getSnippet());

        // The marker is built draggable and then set to the current markersDraggable value, so
        // only that field decides.
        marker.setDraggable(markersDraggable);


        // A waypoint at exactly 0,0 has no position yet; its marker is still created and stored,
        // but hidden.
        if (waypoint.getLat() == 0 && waypoint.getLon() == 0) {
            marker.setVisible(false);
        }

        markersHashMap.put(marker.getId(), marker);
        Log.d("ddd", "addWPMarker: markerId=" + marker.getId());
        // Callers store this id so getWaypointFromMarker can match a marker to its waypoint later.
        return marker.getId();
    }


    /**
     * Renders a waypoint icon to a bitmap. With info visible it inflates the card layout, fills
     * its labels and draws it; otherwise it draws a translucent red dot.
     */
    private BitmapDescriptor generateWPMarkerIcon(Context context, int layout_id, Waypoint wp) {
        if (waypointsInfoVisible) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view;
            view = inflater.inflate(layout_id, null);

            ((TextView) view.findViewById(R.id.textView_WPname)).setText("WP" + String.valueOf(wp.getNumber()));
            ((TextView) view.findViewById(R.id.textView_WPtype)).setText("Type:" + wp.getActionToString());

            ((TextView) view.findViewById(R.id.textView_WPspeed)).setText(wp.getP1Name() + ":" + String.format(Locale.US, "%.2f", wp.getP1() / wp.getP1Divider()) + wp.getP1Unit());

            ((TextView) view.findViewById(R.id.textView_WPaltitude)).setText("Alt:" + String.format(Locale.US, "%.2f", wp.getAlt_cm() / 100f) + "m");

            ((TextView) view.findViewById(R.id.textView_WPterreinElevation)).setText("Elev:" + String.format(Locale.US, "%.2f", wp.getElevation() - referenceAltitude_m) + "m");

            // An unspecified measure spec lets the card take its natural size. Layout then gives
            // it bounds so draw renders it into a bitmap of exactly that size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            return BitmapDescriptorFactory.fromBitmap(bitmap);
        } else {

            // 48 dp converted to pixels, for example density 2.0 gives a 96 px square with the dot
            // centred at 48,48 and radius 24 px.
            int markerWidth = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
            int markerHeight = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
            Bitmap bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Draw red circle
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAlpha(180);
            paint.setStyle(Paint.Style.FILL);


            canvas.drawCircle(markerWidth / 2, markerWidth / 2,
                    markerWidth / 4,
                    paint);

            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }


    private BitmapDescriptor generateWPMarkerIcon(Waypoint wp) {
        // Every waypoint icon uses the same card layout and the helper's own context.
        return generateWPMarkerIcon(context, R.layout.wp_icon_layout, wp);
    }


    /**
     * Moves the camera target px screen pixels above the waypoint, so the waypoint ends up px
     * pixels below the screen centre. For example, a marker at y=800 with px=300 puts the centre
     * at y=500. The projection reflects the current camera, so the shift depends on the zoom when
     * called.
     */
    public void zoomNotInTheMiddile(Waypoint wp, int px) {

        Projection projection = map.getProjection();
        Point markerScreenPosition = projection.toScreenLocation(wp.getLatLng());
        Point pointHalfScreenAbove = new Point(markerScreenPosition.x,
                markerScreenPosition.y - px);

        LatLng aboveMarkerLatLng =
                projection.fromScreenLocation(pointHalfScreenAbove);


        CameraUpdate updatedCameraPosition = CameraUpdateFactory.newLatLng(aboveMarkerLatLng);
        // The shared callback clears isCameraAnimating when this animation ends, but this method
        // does not set it first.
        map.animateCamera(updatedCameraPosition, cancelableCallback);
    }


    /**
     * Scales the generic UAV image to 48 dp and recolours its opaque pixels yellow. It draws it
     * over a translucent dark disc with an 8 px ring of radius width/2.5, for example 38.4 px on a
     * 96 px bitmap.
     */
    private BitmapDescriptor generateUAVIcon() {
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.uav_icon_generic), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), true);

        Paint imagePaint = new Paint();
        // SRC_IN keeps the source alpha but replaces its colour, so the image's shape is drawn in
        // solid yellow.
        imagePaint.setColorFilter(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN));


        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.argb(100, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        paint.setColor(Color.argb(120, 0, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        mCanvas.drawBitmap(bmp, mCanvas.getWidth() / 2 - bmp.getWidth() / 2, mCanvas.getHeight() / 2 - bmp.getHeight() / 2, imagePaint);

        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }

    /**
     * Same construction as the UAV icon, using the pilot image.
     */
    private BitmapDescriptor generatePilotIcon() {
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pilot), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), true);

        Paint imagePaint = new Paint();
        imagePaint.setColorFilter(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN));


        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.argb(100, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        paint.setColor(Color.argb(120, 0, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        mCanvas.drawBitmap(bmp, mCanvas.getWidth() / 2 - bmp.getWidth() / 2, mCanvas.getHeight() / 2 - bmp.getHeight() / 2, imagePaint);

        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }


    /**
     * Same construction as the UAV icon, except the canvas is 10 dp wider and taller than the
     * image, so the disc is larger around the home symbol.
     */
    private BitmapDescriptor generateHomeIcon() {
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), (int) (Functions.convertDpToPixel(ICON_SIZE_DP, context)), true);

        Paint imagePaint = new Paint();
        imagePaint.setColorFilter(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN));


        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth() + (int) (Functions.convertDpToPixel(10, context)), bmp.getHeight() + (int) (Functions.convertDpToPixel(10, context)), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.argb(100, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        paint.setColor(Color.argb(120, 0, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        mCanvas.drawCircle(mCanvas.getWidth() / 2, mCanvas.getHeight() / 2, mCanvas.getWidth() / 2.5f, paint);
        mCanvas.drawBitmap(bmp, mCanvas.getWidth() / 2 - bmp.getWidth() / 2, mCanvas.getHeight() / 2 - bmp.getHeight() / 2, imagePaint);

        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }

    public void resetPadding() {
        // Undoes the padding set by zoomToShowAllWPsWithPadding or the zoomAtPosition methods;
        // padding otherwise stays for all later camera moves.
        if (map != null) map.setPadding(0, 0, 0, 0);
    }


    /**
     * Shared by every animation that reports completion, so the flag is cleared on both normal
     * finish and interruption.
     */
    GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            isCameraAnimating = false;
        }

        @Override
        public void onCancel() {
            isCameraAnimating = false;
        }
    };

    /**
     * Fits the camera to every waypoint with a real position, leaving 200 px of space on each
     * side.
     */
    public void zoomToShowAllWPs(MissionHandler missionHandler) {

        if (missionHandler.getMission().getWaypoints().size() > 0) {
            // Build bounds containing every positioned waypoint
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            int count = 0;
            for (Waypoint wp : missionHandler.getMission().getWaypoints()) {
                // Waypoints at exactly 0,0 have no position and would stretch the bounds to the
                // equator and prime meridian.
                if (wp.getLat() == 0 && wp.getLon() == 0) continue;
                builder.include(wp.getLatLng());
                count++;
            }

            // The builder cannot build bounds with no points, so the method returns with no camera
            // move when every waypoint is at 0,0.
            if (count == 0) return;

            LatLngBounds bounds = builder.build();

            final int padding = 200; // px
            // Bounds with padding need a map that has already been laid out, so this should run
            // after the map view has its size.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            isCameraAnimating = true;

            map.animateCamera(cu, cancelableCallback);
        }
    }

    public void zoomToShowAllWPsWithPadding(MissionHandler missionHandler, int padding_left, int padding_top, int padding_right, int padding_bottom) {
        // The padding is applied before the waypoint check, so it is set even when no camera move
        // follows. It then shapes the visible area into which the bounds are fitted, with no extra
        // padding below.
        if (map != null) map.setPadding(padding_left, padding_top, padding_right, padding_bottom);

        if (missionHandler.getMission().getWaypoints().size() > 0) {
            // Build bounds containing every positioned waypoint
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            int count = 0;
            for (Waypoint wp : missionHandler.getMission().getWaypoints()) {
                if (wp.getLat() == 0 && wp.getLon() == 0) continue;
                builder.include(wp.getLatLng());
                count++;
            }

            if (count == 0) return;

            LatLngBounds bounds = builder.build();

            final int padding = 0; // px
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);


            isCameraAnimating = true;

            map.animateCamera(cu, cancelableCallback);
        }
    }

    /**
     * Receives events from this helper. Marker clicks arrive only for markers other than the pilot
     * and UAV, and no event is sent for the middle of a drag.
     */
    public interface onMapListener {
        public void onMarkerClick(Marker marker);

        public void onPolygonClick(Polygon polygon);

        public void onMapClick(LatLng point);

        public void onMapLongClick(LatLng point);

        public void onMarkerDragStart(Marker marker);

        public void onMarkerDragEnd(Marker marker);
    }


    /**
     * With zoom, the view is reset to three levels below the map's maximum, north up and with no
     * tilt; without zoom, only the target changes.
     */
    public void moveMapToShowModel(boolean zoom) {
        isCameraAnimating = true;

        if (!zoom)
            map.animateCamera(CameraUpdateFactory.newLatLng(UAVMarker.getPosition()), cancelableCallback);
        else
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(UAVMarker.getPosition(), map.getMaxZoomLevel() - 3, 0.0f, 0.0f)), cancelableCallback);

    }

    /**
     * Same as moveMapToShowModel, centred on the pilot marker.
     */
    public void moveMapToShowPilot(boolean zoom) {
        isCameraAnimating = true;

        if (!zoom)
            map.animateCamera(CameraUpdateFactory.newLatLng(pilotMarker.getPosition()), cancelableCallback);
        else
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(pilotMarker.getPosition(), map.getMaxZoomLevel() - 3, 0.0f, 0.0f)), cancelableCallback);
    }

    public void mapClear() {
        // map.clear removes the permanent markers and circle as well. The marker index is emptied
        // and the permanent objects are rebuilt, with the pilot placed at its last known position.
        map.clear();
        markersHashMap.clear();
        addPermanentMarkers();
    }

    /**
     * Feeds the UAV position to the location source with a fixed 2 m accuracy, then moves and
     * rotates the UAV marker and extends the trail.
     */
    public void setUAVLocation(LatLng latLng, float bearing, float altitude_m) {

        if (onLocationChangedListener != null) {
            UAVLocation.setLatitude(latLng.latitude);
            UAVLocation.setLongitude(latLng.longitude);
            UAVLocation.setBearing(bearing);
            UAVLocation.setAccuracy(2);
            UAVLocation.setAltitude(altitude_m);
            onLocationChangedListener.onLocationChanged(UAVLocation);
        }

        if (UAVMarker != null) {
            UAVMarker.setPosition(latLng);
            UAVMarker.setRotation(bearing);
            // The marker is hidden whenever either coordinate is exactly zero, for example at 0.0,
            // 5.2, which is stricter than the home and pilot rule.
            UAVMarker.setVisible(latLng.latitude != 0 && latLng.longitude != 0);
            DrawFlightPath(latLng);
        }
    }

    /**
     * The trail polyline is removed and added again from the shared options on each update. The
     * list then keeps the newest 100 points, so the 101st point drops the first one.
     */
    private void DrawFlightPath(LatLng latLng) {
        if (FlightPathPolyLine != null) FlightPathPolyLine.remove();

        flightPathPoints.add(latLng);

        while (flightPathPoints.size() > FlyingPathPointsCount) {
            flightPathPoints.remove(0);
        }

        FlightPathPolyLine = map.addPolyline(polylineOptions_FlightPath);
        FlightPathPolyLine.setPoints(flightPathPoints);
    }

    /**
     * UAVType is stored but the icon is always built from the generic UAV image.
     */
    public void setUAVType(int type) {
        UAVType = type;
        if (UAVMarker != null) {
            UAVMarker.setIcon(generateUAVIcon());
        }
    }

    /**
     * Rebuilds the mission track in waypoint order and adds one dashed red polyline for each RTH
     * waypoint. Only the previous track polyline is removed here; the circles and dashed lines are
     * added anew on each call.
     */
    public void drawLines(MissionHandler missionHandler) {
        List<Waypoint> waypoints = missionHandler.getMission().getWaypoints();

        Log.d("aaa", "RedrawLines()");
        List<LatLng> points = new ArrayList<>();


// remove the lines
        if (WPPathPolyLine != null) {
            WPPathPolyLine.remove();
        }

        // One point list per RTH waypoint, drawn after the loop with the shared dashed pattern.
        List<List<LatLng>> dashedSegments = new ArrayList<>();

        for (int i = 0; i < waypoints.size(); i++) {
            if (waypoints.get(i).getLat() == 0 && waypoints.get(i).getLon() == 0) continue;

            // Only waypoint, position hold and RTH add a vertex to the track; other actions and
            // waypoints at exactly 0,0 are skipped.
            if (waypoints.get(i).getAction() == WaypointAction.ACTION_WAYPOINT ||
                    waypoints.get(i).getAction() == WaypointAction.ACTION_POSHOLD_TIME ||
                    waypoints.get(i).getAction() == WaypointAction.ACTION_POSHOLD_UNLIM ||
                    waypoints.get(i).getAction() == WaypointAction.ACTION_RTH) {

                points.add(waypoints.get(i).getLatLng());

                // Each track waypoint gets a 5 m circle; the stroke colour tells the action apart:
                // track colour for a waypoint, cyan for a position hold, red for RTH.
                switch (waypoints.get(i).getAction()) {
                    case WaypointAction.ACTION_WAYPOINT: {
                        map.addCircle(new CircleOptions()
                                .center(waypoints.get(i).getLatLng())
                                .fillColor(MISSION_TRACK_COLOR)
                                .radius(5)
                                .strokeColor(MISSION_TRACK_COLOR));
                    }
                    break;
                    case WaypointAction.ACTION_POSHOLD_UNLIM: {
                        map.addCircle(new CircleOptions()
                                .center(waypoints.get(i).getLatLng())
                                .fillColor(MISSION_TRACK_COLOR)
                                .radius(5)
                                .strokeColor(Color.CYAN));
                    }
                    break;
                    case WaypointAction.ACTION_POSHOLD_TIME: {
                        map.addCircle(new CircleOptions()
                                .center(waypoints.get(i).getLatLng())
                                .fillColor(MISSION_TRACK_COLOR)
                                .radius(5)
                                .strokeColor(Color.CYAN));
                    }
                    break;
                    case WaypointAction.ACTION_RTH: {
                        map.addCircle(new CircleOptions()
                                .center(waypoints.get(i).getLatLng())
                                .fillColor(MISSION_TRACK_COLOR)
                                .radius(5)
                                .strokeColor(Color.RED));
                    }
                    break;
                    default:
                        break;
                }
            }


            // RTH gets a separate dashed segment from the previous waypoint through this one
            // to the next. The next waypoint is left out when P1 is 1, and the first waypoint has
            // no previous, so its list holds at most the next point.
            if (waypoints.get(i).getAction() == WaypointAction.ACTION_RTH) {

                List<LatLng> dashedSegment = new ArrayList<>();

                // The previous waypoint is used whatever its action or position. For WP1, WP2,
                // RTH, WP4 with P1 not 1, the segment is WP2, RTH, WP4; with P1 equal to 1 it is
                // WP2, RTH.
                if (i > 0) {
                    dashedSegment.add(waypoints.get(i - 1).getLatLng());
                    dashedSegment.add(waypoints.get(i).getLatLng());
                }
                if (i < waypoints.size() - 1) {
                    if (waypoints.get(i).getP1() != 1) {
                        dashedSegment.add(waypoints.get(i + 1).getLatLng());
                    }
                }
                dashedSegments.add(dashedSegment);
            }


            // stop drawing the track at the end of the mission
            if (waypoints.get(i).getAction() == WaypointAction.ACTION_RTH &&
                    waypoints.get(i).getP1() == 1)
                break;

            // An unlimited position hold also ends the track, and the waypoint itself is still
            // included.
            if (waypoints.get(i).getAction() == WaypointAction.ACTION_POSHOLD_UNLIM) break;
        }

        // Drawn after the loop, so the track holds only the points collected before any break.
        WPPathPolyLine = map.addPolyline(new PolylineOptions().width(15).color(MISSION_TRACK_COLOR));
        WPPathPolyLine.setPoints(points);


        for (int i = 0; i < dashedSegments.size(); i++) {
            Polyline polyline = map.addPolyline(new PolylineOptions().width(15).color(Color.argb(150, 255, 0, 0)).pattern(linePattern));
            polyline.setPoints(dashedSegments.get(i));
        }
    }


    public Polygon drawPolygon(List<LatLng> polygonPoints) {
        PolygonOptions PO = preparePolygonOptions(polygonPoints);
        return map.addPolygon(PO);
    }

    public Polygon drawPolygon(PolygonOptions PO) {
        return map.addPolygon(PO);
    }

    /**
     * Stroke and fill use the same translucent colour, and clickable is needed for the map's
     * polygon click listener to fire.
     */
    public PolygonOptions preparePolygonOptions(List<LatLng> polygonPoints) {
        final PolygonOptions options = new PolygonOptions();

        options.strokeColor(POLYGON_COLOR);
        options.fillColor(POLYGON_COLOR);
        options.clickable(true);
        options.addAll(polygonPoints);


        return options;
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public LatLng getMapCenter() {
        return map.getCameraPosition().target;
    }

    public float getZoomLevel() {
        return map.getCameraPosition().zoom;
    }

    public float getBearing() {
        return map.getCameraPosition().bearing;
    }

    /**
     * moveCamera jumps without animation and tilt is always reset to 0; isCameraAnimating is not
     * changed.
     */
    public void setCamera(LatLng target, float zoom, float bearing) {


        final CameraPosition cp = new CameraPosition.Builder()
                .target(target)
                .zoom(zoom)
                .bearing(bearing)
                .tilt(0)
                .build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    /**
     * Keeps the current zoom and bearing and drops any tilt. The animation has no callback, so
     * isCameraAnimating is left as it is.
     */
    public void setCameraAtPosition(LatLng positionInWorldCoordinates) {
        final CameraPosition cp = new CameraPosition.Builder()
                .target(positionInWorldCoordinates)
                .zoom(map.getCameraPosition().zoom)
                .bearing(map.getCameraPosition().bearing)
                .tilt(0)
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    /**
     * Pads the map bottom by the bottom edge of the view's visible rectangle, in the view's own
     * coordinates, so the point is centred in the area left above. The padding stays until
     * resetPadding.
     */
    public void zoomAtPositionAboveView(View aboveView, LatLng markerPositionWorldCoordinates) {
        Rect r = new Rect();
        aboveView.getLocalVisibleRect(r);

        map.setPadding(0, 0, 0, r.bottom);
        setCameraAtPosition(markerPositionWorldCoordinates);
    }

    /**
     * Pads the map top by the top edge of the view's visible rectangle and centres the point in
     * the area below; the padding also stays until resetPadding.
     */
    public void zoomAtPositionBelowView(View aboveView, LatLng markerPositionWorldCoordinates) {
        Rect r = new Rect();
        aboveView.getLocalVisibleRect(r);

        map.setPadding(0, r.top, 0, 0);
        setCameraAtPosition(markerPositionWorldCoordinates);
    }


    public boolean isMarkersDraggable() {
        return markersDraggable;
    }

    public void setMarkersDraggable(boolean markersDraggable) {
        this.markersDraggable = markersDraggable;
    }


    /**
     * A linear search comparing the clicked marker's id with the id stored in each waypoint;
     * returns null if no waypoint matches, for example for the pilot marker.
     */
    public Waypoint getWaypointFromMarker(List<Waypoint> waypoints, Marker marker) {
        for (Waypoint wp : waypoints) {
            Log.d("ddd", "getWaypointFromMarker: markerid=" + marker.getId() + " / " + wp.getMarkerId());
            if (marker.getId().equals(wp.getMarkerId())) return wp;
        }
        return null;
    }

    public GoogleMap getMap() {
        return map;
    }

    public boolean shouldMapBeMoved() {
        // True when the UAV marker lies outside the currently visible bounds, meaning the camera
        // has to move to show it.
        if (map.getProjection().getVisibleRegion().latLngBounds.contains(UAVMarker.getPosition())) {
            return false;
        } else {
            return true;
        }
    }

}
