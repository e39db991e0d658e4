// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.models;

public class Coordinate {
    private final double latitude;
    private final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
