// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.util;

public class Utils {
    /** No Mapbox key is configured; the Mapbox stand-in needs none. */
    public static String getMapboxApiKey() {
        return "";
    }
}
