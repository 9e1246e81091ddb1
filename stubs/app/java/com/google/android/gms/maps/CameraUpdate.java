/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (Play services is not
 * available here; see README): a target and zoom for GoogleMap's camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
