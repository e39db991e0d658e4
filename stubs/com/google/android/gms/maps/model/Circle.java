// Stand-in for Google Maps (Play services maps cannot run here): the map keeps what is added to it in memory.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle extends MapObject {
    private LatLng center;
    private double radius;

    public Circle(CircleOptions o, List<? super MapObject> owner) {
        super("c", owner);
        center = o.center;
        radius = o.radius;
        visible = o.visible;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
