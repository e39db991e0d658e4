package com.daldarel.multiwii.helpers.AirMap;

/**
 * The airspace status reply when it carries an array of advisories.
 */
public class AirMapResponse2 {
    private String status;

    public String getStatus() {
        return status;
    }
}
