/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap: the real map is a renderer
 * served by Play services; this one keeps markers, camera and listeners in memory and works out the
 * visible region with Web Mercator from the map view's size. Adds test hooks. See README.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLongClickListener mapLongClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle(), markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Moves at once; there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The region shown by a view of the map view's size (the display's, before it has one). */
    public Projection getProjection() {
        View view = fragment.getView();
        DisplayMetrics dm = (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        // Web Mercator with 256-dp tiles. For example, zoom 0 at 0,0 in a 360-dp-wide view gives
        // longitudes -253.125 to 253.125, left unwrapped, where the real map keeps them within
        // ±180.
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double cx = (camera.target.longitude + 180) / 360 * world;
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double halfW = width / dm.density / 2;
        double halfH = height / dm.density / 2;
        double left = (cx - halfW) / world * 360 - 180;
        double right = (cx + halfW) / world * 360 - 180;
        double top = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (cy - halfH) / world))));
        double bottom = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (cy + halfH) / world))));
        LatLng nearLeft = new LatLng(bottom, left);
        LatLng farRight = new LatLng(top, right);
        return new Projection(new VisibleRegion(nearLeft, new LatLng(bottom, right),
                new LatLng(top, left), farRight, new LatLngBounds(nearLeft, farRight)));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** Test hook: the markers currently on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the current camera. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Test hook: a tap on the marker, as the real map reports it. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    /** Test hook: a long press on the map at the given point. */
    public void longClick(LatLng latLng) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(latLng);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }
}
