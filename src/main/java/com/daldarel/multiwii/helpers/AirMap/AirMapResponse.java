package com.daldarel.multiwii.helpers.AirMap;

/**
 * The airspace status reply when it carries one advisory.
 */
public class AirMapResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
