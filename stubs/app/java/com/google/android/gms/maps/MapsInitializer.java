/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (Play services is not
 * available here; see README): nothing to initialize.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always succeeds: returns 0 (success). */
    public static int initialize(Context context) {
        return 0;
    }
}
