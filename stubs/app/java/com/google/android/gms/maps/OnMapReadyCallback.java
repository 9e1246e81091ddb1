/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (Play services is
 * not available here; see README).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
