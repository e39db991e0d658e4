// Stand-in for the Mapbox SDK (a native renderer that cannot load here): a plain map area that keeps its camera and style.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
