// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.models.status;

import java.util.List;

public class AirMapStatus {
    public enum StatusColor {Green, Yellow, Red}

    private final StatusColor advisoryColor;
    private final List<AirMapStatusAdvisory> advisories;

    public AirMapStatus(StatusColor advisoryColor, List<AirMapStatusAdvisory> advisories) {
        this.advisoryColor = advisoryColor;
        this.advisories = advisories;
    }

    public StatusColor getAdvisoryColor() {
        return advisoryColor;
    }

    public List<AirMapStatusAdvisory> getAdvisories() {
        return advisories;
    }

    public AirMapStatusWeather getWeather() {
        return null;
    }
}
