// Stand-in for Google Maps (Play services maps cannot run here): the map keeps what is added to it in memory.
package com.google.android.gms.maps.model;

import java.util.List;

/** What every shape on the map shares: an id, visibility and removal from the map's list. */
public abstract class MapObject {
    private static int nextId = 0;
    private final String id;
    private final List<? super MapObject> owner;
    boolean visible = true;

    MapObject(String prefix, List<? super MapObject> owner) {
        this.id = prefix + (nextId++);
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
