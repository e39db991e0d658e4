package com.daldarel.multiwii.helpers;

import com.daldarel.multiwii.helpers.geo.GeoTools;
import com.google.android.gms.maps.model.LatLng;

/**
 * A simulated model that flies from its position towards a target, one step per call.
 */
public class Simulation {
    public LatLng latLng = new LatLng(0, 0);
    public LatLng target = new LatLng(0, 0);
    /**
     * m/s
     */
    public float speed = 5;
    public float altitude_m = 50;

    /**
     * Moves towards the target by the distance flown in one 100 ms pass.
     */
    public void processNext() {
        float distance = GeoTools.getDistanceBetweenPoints_m(latLng.latitude, latLng.longitude, target.latitude, target.longitude);
        float step = speed / 10;
        if (distance <= step) {
            latLng = target;
            return;
        }
        double f = step / distance;
        latLng = new LatLng(latLng.latitude + (target.latitude - latLng.latitude) * f, latLng.longitude + (target.longitude - latLng.longitude) * f);
    }

    public int getNumSat() {
        return 12;
    }
}
