/*
 * Adapts a map Marker to a Picasso Target so that a downloaded bitmap becomes the marker's icon.
 * Equality and hash come from the wrapped Marker, so two wrappers of one marker count as one
 * element of the shared set, and the wrapper leaves that set once its load ends.
 */
package eu.alvatia.citylife.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Set;

public class PicassoMarker implements Target {
    Marker mMarker;
    private Set<PicassoMarker> markers;

    PicassoMarker(Marker marker, Set<PicassoMarker> markers) {
        mMarker = marker;
        this.markers = markers;
    }

    @Override
    public int hashCode() {
        return mMarker.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PicassoMarker) {
            Marker marker = ((PicassoMarker) o).mMarker;
            result = this.mMarker.equals(marker);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // If setting the icon throws, the exception is printed and the wrapper stays in the shared
        // set.
        try {
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markers.remove(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load leaves the marker with whatever icon it already had.
        markers.remove(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}
}
