// Stand-in for Google Maps (Play services maps cannot run here): the map keeps what is added to it in memory.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator over a square viewport centred on the camera target. */
public final class Projection {
    /**
     * The screen is always taken as 1000 by 1000 pixels, whatever the view's size, and tilt,
     * bearing and map padding are ignored, unlike the real projection.
     */
    static final int VIEWPORT_PX = 1000;
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double x(double lon) {
        return (lon + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round((x(latLng.longitude) - x(camera.target.longitude)) * scale() + VIEWPORT_PX / 2.0),
                (int) Math.round((y(latLng.latitude) - y(camera.target.latitude)) * scale() + VIEWPORT_PX / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, VIEWPORT_PX));
        LatLng northeast = fromScreenLocation(new Point(VIEWPORT_PX, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x(camera.target.longitude) + (point.x - VIEWPORT_PX / 2.0) / scale();
        double y = y(camera.target.latitude) + (point.y - VIEWPORT_PX / 2.0) / scale();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }
}
