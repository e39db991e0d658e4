/*
 * Computes distances and destination points on a sphere of radius 6371 km, with angles in degrees
 * in and out.
 */
package com.daldarel.multiwii.helpers.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle distance and destination on a spherical earth.
 */
public class GeoTools {
    private static final double EARTH_RADIUS_M = 6371000;

    public static float getDistanceBetweenPoints_m(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula; for example, one degree of latitude along a meridian gives 6371000 ×
        // π/180 ≈ 111195 m.
        return (float) (EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public static LatLng LocationFromHeadingAndDistance(LatLng from, double heading_deg, double distance_m) {
        double d = distance_m / EARTH_RADIUS_M;
        double h = Math.toRadians(heading_deg);
        double lat1 = Math.toRadians(from.latitude);
        double lon1 = Math.toRadians(from.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(h));
        // Heading is clockwise from north. From (0, 0) with heading 90 and 111195 m, lat2 stays 0
        // and lon2 becomes 1 degree.
        double lon2 = lon1 + Math.atan2(Math.sin(h) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }
}
