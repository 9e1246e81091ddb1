/*
 * Shows stored photos as map markers for the part of the map that is on screen, with each marker's
 * icon replaced by a round thumbnail once it downloads. onAttach opens Realm and requests the map
 * asynchronously; the ready callback then wires marker taps, camera moves and long presses. After
 * onRealmRefresh sets photosAllowed and animates the camera, camera changes call
 * determineLatLngBoundaries, which reduces the visible region to a latitude/longitude box and
 * passes it to loadThumbnails. loadThumbnails drops markers that have left the view and adds
 * markers for stored photos inside the box. The map field stays null until the ready callback
 * runs, so the public methods that touch it need that callback to have run first.
 */
package eu.alvatia.citylife.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import eu.alvatia.citylife.CircleTransform;
import eu.alvatia.citylife.PhotoObject;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.ZoomActivity;
import eu.alvatia.citylife.utils.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CityMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class CityMapFragment extends SupportMapFragment{

    private static final String TAG = CityMapFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Title of the long-press marker; the marker click listener compares titles with it to tell
     * this marker apart from photo markers, whose titles are photo ids.
     */
    private static final String NEW_LOCATION_MARKER_TITLE = "Искать тут";
    /**
     * Request code that onActivityResult checks before reading coordinates from the returned
     * intent.
     */
    public static final int MARKER_CLICK = 1;


    private String mParam1;
    private String mParam2;
    private SupportMapFragment mapFragment;
    private RippleBackground rippleIcon;


    /**
     * Both icons are built in initializeMap; the default icon shows on a photo marker until its
     * thumbnail arrives.
     */
    private BitmapDescriptor markerDefaultIcon;
    private BitmapDescriptor markerNewLocationIcon;

    private RelativeLayout layoutOverMap;
    private TextView mapAddressTextView;

    GoogleMap map;
    /**
     * At most one long-press marker exists, because setLocationMarker removes the previous one
     * before adding the next.
     */
    private Marker markerNewLocation=null;
    /*
    * When true, camera changes don't trigger determineLatLngBoundaries();
    * it is reset after thumbnails are loaded.
    */
    boolean anotherLocationPickedByUser =false;

    private Realm realm;
    /**
     * Passed to every PicassoMarker, which removes itself from this set when its image load
     * succeeds or fails.
     */
    private Set<PicassoMarker> markers = new HashSet<>();
    /**
     * Keyed by photo id; an entry exists for each photo marker on the map and holds the Picasso
     * target that loads its icon.
     */
    private Map<Long, PicassoMarker> markersOnTheMap = new ConcurrentHashMap<>();
    /**
     * Set by onRealmRefresh and passed on to ZoomActivity when a photo marker is tapped.
     */
    Location currentLocation;
    /**
     * True until the first camera change after photos are allowed, which delays loading instead of
     * loading at once.
     */
    boolean initialCameraChange=true;
    /**
     * Gate for all marker loading from camera changes; only onRealmRefresh sets it.
     */
    boolean photosAllowed=false;

    /**
     * Packs both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static CityMapFragment newInstance(String param1, String param2) {
        CityMapFragment fragment = new CityMapFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CityMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opened here and closed in onDetach, so loadThumbnails can query only while the fragment
        // is attached.
        realm = Realm.getInstance(getActivity());
        // Called from onAttach because initializeMap needs getActivity() to return the host
        // activity.
        initializeMap();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        realm.close();
    }

    /**
     * Replaces any earlier long-press marker with one at the given location; map must already be
     * set by the ready callback.
     */
    public void setLocationMarker(Location location){
        if(markerNewLocation!=null) markerNewLocation.remove();
                markerNewLocation = map.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                .title(NEW_LOCATION_MARKER_TITLE)
                );
        markerNewLocation.setIcon(markerNewLocationIcon);
    }

    public void moveCameraToPosition(LatLng markerLocation){
        // Zoom level 12 is also used by onActivityResult and onRealmRefresh.
        CameraUpdate location = CameraUpdateFactory.newLatLngZoom(markerLocation, 12);
        map.moveCamera(location);
    }

    /**
     * Works in two passes: markers whose position lies outside latLngBounds are removed, then
     * Realm is queried for photos inside the inclusive box and markers are added for ids not yet
     * in markersOnTheMap. Example: with a box of latitude 50 to 51 and longitude 30 to 31, a photo
     * at 50.5, 30.5 gets a marker, and a second call with the same box finds its id already
     * present and adds nothing.
     */
    public void loadThumbnails(LatLngBounds latLngBounds,double latFarLeft, double latFarRight, double longFarLeft, double longFarRight) {
        Iterator<Long> iterator = markersOnTheMap.keySet().iterator();
        while (iterator.hasNext()) {
            Long key = iterator.next();

            if (!latLngBounds.contains(markersOnTheMap.get(key).mMarker.getPosition())) {
                Log.d("MapsActivity", "Removing marker " + markersOnTheMap.get(key).mMarker.getTitle());
                // Cancelling before removal keeps a late bitmap from being applied to a marker
                // that is no longer on the map.
                Picasso.with(getActivity()).cancelRequest(markersOnTheMap.get(key));
                try {
                    markersOnTheMap.get(key).mMarker.remove();
                    // The entry is dropped only if removing the marker did not throw, so a failed
                    // removal is tried again on the next call.
                    iterator.remove();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bounds arrive as minimum and maximum values from determineLatLngBoundaries, despite
        // the FarLeft/FarRight names.
        RealmQuery<PhotoObject> query = realm.where(PhotoObject.class)
                .lessThanOrEqualTo("latitude", latFarRight)
                .greaterThanOrEqualTo("latitude", latFarLeft)
                .lessThanOrEqualTo("longitude", longFarRight)
                .greaterThanOrEqualTo("longitude", longFarLeft);

        RealmResults<PhotoObject> pinsOnTheMapAfter = query.findAll();

        for (PhotoObject photo : pinsOnTheMapAfter) {
            // A non-null entry means this photo already has a marker, so no duplicate is added.
            PicassoMarker pin = markersOnTheMap.get(photo.getId());
            if (pin == null) {
                Log.d("MapsActivity", "Adding marker " + photo.getId());
                Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(photo.getLatitude(), photo.getLongitude()))
                                .title(String.valueOf(photo.getId()))
                );
                marker.setIcon(markerDefaultIcon);
                PicassoMarker picassoMarker = new PicassoMarker(marker, markers);
                // Stored before the load starts so the target stays referenced while Picasso
                // fetches the image.
                markersOnTheMap.put(photo.getId(), picassoMarker);

                // Loads the photo75 image, crops it to 36 dp square and makes it round before
                // handing it to the marker's target.
                Picasso.with(getActivity())
                        .load(photo.getPhoto75())
                        .transform(new CircleTransform())
                        .centerCrop()
                        .resize(Utils.convertDpToPixel(36, getActivity()), Utils.convertDpToPixel(36, getActivity()))
                        .into(picassoMarker);
                                                }
        }
        // Clearing the flag lets later camera changes load thumbnails again.
        anotherLocationPickedByUser =false;
    }

    /**
     * Turns the visible region, whose four corners need not form an axis-aligned rectangle when
     * the map is tilted or rotated, into the smallest latitude/longitude box containing all four
     * corners.
     */
    public void determineLatLngBoundaries(){

        VisibleRegion vr = map.getProjection().getVisibleRegion();
        LatLng farLeft = vr.farLeft;
        LatLng farRight = vr.farRight;
        LatLng nearLeft = vr.nearLeft;
        LatLng nearRight = vr.nearRight;

        double latFarLeft;
        double latFarRight;
        double longFarLeft;
        double longFarRight;

        // Example: farLeft (51.0, 30.0), farRight (51.1, 31.0), nearLeft (50.0, 29.8), nearRight
        // (50.1, 31.2) give latitude 51.0 to 51.1 from the far corners, then nearLeft lowers the
        // minimum to 50.0; longitude starts at 30.0 to 31.0, nearLeft lowers it to 29.8 and
        // nearRight raises it to 31.2.
        if(farLeft.latitude<farRight.latitude){
            latFarLeft=farLeft.latitude;
            latFarRight=farRight.latitude;

            }else{
            latFarLeft=farRight.latitude;
            latFarRight=farLeft.latitude;
        }
        if(latFarLeft>nearLeft.latitude) latFarLeft=nearLeft.latitude;
        if(latFarLeft>nearRight.latitude) latFarLeft=nearRight.latitude;

        if(latFarRight<nearLeft.latitude) latFarRight=nearLeft.latitude;
        if(latFarRight<nearRight.latitude) latFarRight=nearRight.latitude;

        if(farLeft.longitude<farRight.longitude){
        longFarLeft=farLeft.longitude;
        longFarRight=farRight.longitude;
        }else{
        longFarLeft=farRight.longitude;
        longFarRight=farLeft.longitude;
        }
        if(longFarLeft>nearLeft.longitude) longFarLeft=nearLeft.longitude;
        if(longFarLeft>nearRight.longitude) longFarLeft=nearRight.longitude;

        if(longFarRight<nearLeft.longitude) longFarRight=nearLeft.longitude;
        if(longFarRight<nearRight.longitude) longFarRight=nearRight.longitude;
        // The region's own bounds decide which markers to remove, while the computed box drives
        // the Realm query.
        loadThumbnails(vr.latLngBounds, latFarLeft, latFarRight, longFarLeft, longFarRight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CityMapFragment", "onActivityResult");
        if(requestCode==MARKER_CLICK){
            if(resultCode  == Activity.RESULT_OK){
                // Missing extras fall back to 0, which would move the camera to latitude 0,
                // longitude 0.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);

                Log.d("CityMapFragment", "Returned from ZoomActivity, latitude: " + latitude + " longitude: " + longitude);
                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 12);
                map.moveCamera(location);
            }
        }
    }

    /**
     * Enables photo loading and, after 100 ms, animates the camera to the given location; the next
     * camera change then takes the delayed first-load branch in the camera listener.
     */
    public void onRealmRefresh(Location location){
        //means realm has been refreshed
        photosAllowed=true;
        currentLocation=location;
        // A Handler made without arguments binds to the calling thread's Looper, so this method
        // has to be called on a thread that has one, such as the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentLocation is read when the runnable runs, so a second call within the 100
                // ms changes where both runnables move the camera.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12);
                map.animateCamera(cameraUpdate);
            }
        }, 100);

    }

    private void initializeMap() {

        // Initialising the maps library here lets BitmapDescriptorFactory build the icons before
        // the map itself is ready.
        MapsInitializer.initialize(getActivity());

        markerDefaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.loading);
        markerNewLocationIcon =  BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_black_48dp);



        // The callback assigns map and installs every listener; nothing on the map can be used
        // before it runs.
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                UiSettings uiSettings = map.getUiSettings();
                map.setMyLocationEnabled(true);
                uiSettings.setCompassEnabled(false);
                uiSettings.setMyLocationButtonEnabled(true);


                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The marker placed by setLocationMarker has no photo id for a title; its
                        // tap keeps the map's own handling.
                        if (NEW_LOCATION_MARKER_TITLE.equals(marker.getTitle())) return false;
                        Intent intent = new Intent(getActivity(), ZoomActivity.class);
                        // Long.valueOf throws on a title that is not a number, which is why the
                        // long-press marker is returned early above.
                        intent.putExtra("id", Long.valueOf(marker.getTitle()));
                        // Coordinates are attached only after onRealmRefresh has supplied a
                        // location.
                        if (currentLocation != null) {
                            intent.putExtra("latitude", currentLocation.getLatitude());
                            intent.putExtra("longitude", currentLocation.getLongitude());
                        }
                        Utils.startActivity(getActivity(), intent);
                        // Returning true consumes the tap, so the map's default marker handling
                        // does not run.
                        return true;
                    }
                });

                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {

                        if(!photosAllowed) return;
                        // The first allowed change only schedules a load 2.5 seconds later and
                        // returns, so this change loads nothing by itself.
                        if(initialCameraChange){
                            initialCameraChange=false;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    determineLatLngBoundaries();
                                }
                            }, 2500);

                            return;
                        }
                        // Later changes load at once unless the user-picked-location flag is set.
                        if(!anotherLocationPickedByUser)
                        determineLatLngBoundaries();
                    }
                });

                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // The provider string only labels the Location; the coordinates are set
                        // separately below.
                        Location location = new Location("lat:" + latLng.latitude + "long:" + latLng.longitude);
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                        setLocationMarker(location);
                    }
                });
            }

        }
        );
    }
}
