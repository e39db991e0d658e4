// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.models.status;

public class AirMapStatusAdvisory {
    private final String name;
    private final AirMapStatus.StatusColor color;

    public AirMapStatusAdvisory(String name, AirMapStatus.StatusColor color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public AirMapStatus.StatusColor getColor() {
        return color;
    }
}
