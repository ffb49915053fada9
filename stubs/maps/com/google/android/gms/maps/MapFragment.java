// Stand-in for the Google Maps fragment: a plain grey view in place of the map, and the
// GoogleMap stand-in that getMap() hands to the screen.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFCFD8DC);
        return view;
    }

    /**
     * Never null here, unlike Google Maps, where getMap may return null.
     */
    public final GoogleMap getMap() {
        return map;
    }
}
