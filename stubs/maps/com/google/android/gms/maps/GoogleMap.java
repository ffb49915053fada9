// Stand-in for the Google Maps map object, which no registry here serves: it draws nothing,
// keeps the markers it is given and the last camera move, so the screen's code runs as written.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType;
    private CameraUpdate camera;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Returns the options it is given, not a Marker as in Google Maps.
     */
    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        return options;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
