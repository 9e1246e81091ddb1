/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (Play services is
 * a device service not available here; see README): the settings ReactiveLocationProvider reads.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval;
    private long expirationDuration = Long.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * A negative value is accepted here; the real one throws.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }
}
