/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: the real map is a
 * renderer served by Play services (AndroidX-only in its served versions); this one shows a blank view
 * and hands out a GoogleMap that keeps markers and camera in memory. See README.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private boolean delivered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Delivers this fragment's one GoogleMap on the main thread (posted, as the real one is). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delivered = true;
                callback.onMapReady(map);
            }
        });
    }

    /** Test hook: the map delivered by getMapAsync, null before delivery. */
    public GoogleMap getMap() {
        return delivered ? map : null;
    }
}
