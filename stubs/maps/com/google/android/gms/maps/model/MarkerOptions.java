// Stand-in for the Google Maps marker description: the point and title a marker is given.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng value) {
        position = value;
        return this;
    }

    public MarkerOptions title(String value) {
        title = value;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
