// Stand-in for the AirMap SDK (not served; its server cannot be had): airspace status is worked out from a small local list of airspaces.
package com.airmap.airmapsdk.networking.services;

import android.content.Context;

import com.airmap.airmapsdk.models.Coordinate;
import com.airmap.airmapsdk.models.status.AirMapStatus;
import com.airmap.airmapsdk.models.status.AirMapStatusAdvisory;
import com.airmap.airmapsdk.networking.callbacks.AirMapCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AirMap {
    /** A circular airspace: centre, radius and the status inside it. */
    static class Airspace {
        final String name;
        final double latitude, longitude, radius_m;
        final AirMapStatus.StatusColor color;

        Airspace(String name, double latitude, double longitude, double radius_m, AirMapStatus.StatusColor color) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius_m = radius_m;
            this.color = color;
        }
    }

    static final List<Airspace> AIRSPACES = new ArrayList<>();

    static {
        AIRSPACES.add(new Airspace("Paris Charles de Gaulle Airport", 49.0097, 2.5479, 8000, AirMapStatus.StatusColor.Red));
        AIRSPACES.add(new Airspace("Paris Orly Airport", 48.7262, 2.3652, 7000, AirMapStatus.StatusColor.Red));
        AIRSPACES.add(new Airspace("London Heathrow Airport", 51.4700, -0.4543, 8000, AirMapStatus.StatusColor.Red));
        AIRSPACES.add(new Airspace("Frankfurt Airport", 50.0379, 8.5622, 8000, AirMapStatus.StatusColor.Red));
        AIRSPACES.add(new Airspace("Berlin Brandenburg Airport", 52.3667, 13.5033, 8000, AirMapStatus.StatusColor.Red));
        AIRSPACES.add(new Airspace("Paris controlled airspace", 48.8566, 2.3522, 25000, AirMapStatus.StatusColor.Yellow));
        AIRSPACES.add(new Airspace("London controlled airspace", 51.5074, -0.1278, 30000, AirMapStatus.StatusColor.Yellow));
    }

    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean hasBeenInitialized() {
        return initialized;
    }

    /** Names the layers and theme; the Mapbox stand-in draws no tiles from it. */
    public static String getTileSourceUrl(List<MappingService.AirMapLayerType> layers, MappingService.AirMapMapTheme theme) {
        StringBuilder url = new StringBuilder("airmap://tiles/").append(theme.name().toLowerCase()).append('/');
        for (int i = 0; i < layers.size(); i++) url.append(i == 0 ? "" : ",").append(layers.get(i).name().toLowerCase());
        return url.toString();
    }

    /**
     * The status at a point: every airspace within the buffer (metres) of it is an advisory, and
     * the worst of their colours is the status; green where there is none.
     */
    public static void checkCoordinate(Coordinate coordinate, double buffer, List<?> types, List<?> ignoredTypes,
                                       boolean showWeather, Date date, AirMapCallback<AirMapStatus> callback) {
        AirMapStatus.StatusColor color = AirMapStatus.StatusColor.Green;
        List<AirMapStatusAdvisory> advisories = new ArrayList<>();
        for (Airspace a : AIRSPACES) {
            if (distance_m(coordinate.getLatitude(), coordinate.getLongitude(), a.latitude, a.longitude) <= a.radius_m + buffer) {
                advisories.add(new AirMapStatusAdvisory(a.name, a.color));
                if (a.color.ordinal() > color.ordinal()) color = a.color;
            }
        }
        callback.onSuccess(new AirMapStatus(color, advisories));
    }

    private static double distance_m(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
