// Stand-in for Google Maps (Play services maps cannot run here): the map keeps what is added to it in memory.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends MapObject {
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean draggable;
    private float rotation;

    /**
     * Flat, zIndex and anchor from the options are dropped; the real marker keeps them.
     */
    public Marker(MarkerOptions o, List<? super MapObject> owner) {
        super("m", owner);
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        draggable = o.draggable;
        rotation = o.rotation;
        visible = o.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
