/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (Play services
 * is not available here; see README): holds a drawable id or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id, 0 for a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, null for a drawable id. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
