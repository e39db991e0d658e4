package com.daldarel.multiwii.core.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * A navigation point as the FC sends it: latitude and longitude in 1e-7 degrees.
 */
public class WaypointNav {
    public int Lat = 0;
    public int Lon = 0;

    public LatLng getLatLng() {
        return new LatLng(Lat / 1e7, Lon / 1e7);
    }
}
