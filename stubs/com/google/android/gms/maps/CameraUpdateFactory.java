// Stand-in for Google Maps (Play services maps cannot run here): the map keeps what is added to it in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(c -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit the viewport. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(c -> {
            double lonSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            double size = Projection.VIEWPORT_PX - 2 * padding;
            double zoom = Math.min(Math.log(size * 360 / (256 * lonSpan)), Math.log(size * 180 / (256 * latSpan))) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(GoogleMap.MAX_ZOOM, Math.max(0, zoom)), 0, 0);
        });
    }
}
