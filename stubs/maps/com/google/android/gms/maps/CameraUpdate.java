// Stand-in for a Google Maps camera move: the point and zoom it was made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * These public fields exist only in this stub, since the Google Maps CameraUpdate exposes no
     * target or zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
