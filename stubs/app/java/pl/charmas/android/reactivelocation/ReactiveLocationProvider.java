/*
 * Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (not served by the
 * registries here; the real one also needs Play services): location fixes from the platform
 * LocationManager's network provider, the one coarse location gives. See README.
 */
package pl.charmas.android.reactivelocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /** Each fix the network provider reports, until unsubscribed. */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = location -> subscriber.onNext(location);
                try {
                    // As on a device: without the location permission the platform refuses with a
                    // SecurityException (Robolectric's LocationManager doesn't check it).
                    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("ACCESS_COARSE_LOCATION not granted");
                    }
                    // Only the request's interval is used; priority, number of updates and expiry
                    // are ignored, though the fused provider honours them.
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0,
                            listener, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.add(Subscriptions.create(() -> manager.removeUpdates(listener)));
            }
        });
    }
}
