// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk;

public class AirMapException extends Exception {
    public AirMapException(String message) {
        super(message);
    }
}
