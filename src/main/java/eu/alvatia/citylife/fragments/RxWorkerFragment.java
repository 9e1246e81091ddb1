/*
 * Finds the device location, searches VK for photos taken near it, stores them with a Person for
 * each poster in Realm, and then fetches those people's profiles. The caller starts the chain with
 * getCurrentLocation; its result goes to getUserPhotos, whose successful callback calls
 * getUserNames, and that one ends by calling onRealmRefresh on the host activity. Failures go to
 * the host through OnFragmentInteractionListener as onLocationNotFound or onPhotosNotFound. The
 * realm opened on attach and the listener are shared by all steps, and the VK callbacks test
 * listener to tell whether the fragment is still attached.
 */
package eu.alvatia.citylife.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import eu.alvatia.citylife.LastSeen;
import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.PhotoObject;
import eu.alvatia.citylife.objects.getphotos.GetPhotosResponse;
import eu.alvatia.citylife.objects.getphotos.Item;
import eu.alvatia.citylife.objects.getusers.GetUsersResponse;
import eu.alvatia.citylife.objects.getusers.Response;
import eu.alvatia.citylife.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RxWorkerFragment extends Fragment {

    public static final String TAG = RxWorkerFragment.class.getName();
    /**
     * Zero asks the provider for updates as often as it can give them; only the first one is used.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 0;
    private static final double debugLatitude = 59.9289901;
    private static final double debugLongitude = 30.41232311;
    /**
     * Used both as the request's expiration and as the Rx timeout, so the lookup waits ten seconds
     * at most.
     */
    private static final long LOCATION_TIMEOUT_IN_SECONDS = 10;
    private OnFragmentInteractionListener listener;
    /**
     * Last result of getCurrentLocation: null until a location is found or after the lookup timed
     * out. getUserPhotos reads it, and onRealmRefresh receives it.
     */
    private Location currentLocation;
    private Realm realm;

    public RxWorkerFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty, but setting it means getArguments returns a non-null value.
     */
    public static RxWorkerFragment newInstance() {
        RxWorkerFragment fragment = new RxWorkerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // super.onAttach calls onAttach(Activity), which has already opened the realm that
        // onDestroy closes; it is opened here only where that overload did not run.
        try {
            listener = (OnFragmentInteractionListener) activity;
            if (realm == null) realm = Realm.getInstance(this.getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        try {
            // Fails with a ClassCastException naming the activity when the host does not implement
            // the listener interface.
            listener = (OnFragmentInteractionListener) activity;
            realm = Realm.getInstance(this.getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        // Cleared so that VK callbacks arriving later see null and drop their answers.
        listener = null;
    }

    public void getCurrentLocation() {
        Log.d(TAG, "getCurrentLocation");

        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(getActivity());
        LocationRequest req = LocationRequest.create()
                .setExpirationDuration(TimeUnit.SECONDS.toMillis(LOCATION_TIMEOUT_IN_SECONDS))
                .setInterval(LOCATION_UPDATE_INTERVAL);

        // Takes the first location, or null if none comes within ten seconds: the timeout switches
        // to a one-item stream of null, and first() ends after that single item. Results are
        // delivered on the main thread, where the realm was opened.
        Observable<Location> goodEnoughQuicklyOrNothingObservable = locationProvider.getUpdatedLocation(req)
                .timeout(LOCATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS, Observable.just((Location) null), AndroidSchedulers.mainThread())
                .first()
                .observeOn(AndroidSchedulers.mainThread());

        //get location with 10 second timeout, null if no location can be found

        goodEnoughQuicklyOrNothingObservable.subscribe(new Subscriber<Location>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Provider errors, including first() on a stream that ended empty, are logged to
                // Answers and reported to the host as a missing location.
                Log.e(TAG, "Error happened, LOCATION is NOT available");
                Answers.getInstance().logCustom(new CustomEvent("Location not found"));
                // listener becomes null after onDetach; an error arriving later is dropped.
                if (listener != null) listener.onLocationNotFound();
            }

            @Override
            public void onNext(Location location) {
                // Stored before getUserPhotos runs, since that method reads the field rather than
                // taking a parameter.
                currentLocation = location;
                // Called for null as well; getUserPhotos does nothing when currentLocation is
                // null, and the listener is told that no location was found.
                getUserPhotos();
                if (currentLocation != null) {
                    Answers.getInstance().logCustom(new CustomEvent("Location")
                            .putCustomAttribute("LatLng", currentLocation.getLatitude() + " " + currentLocation.getLongitude()));
                } else {
                    Log.e(TAG, "currentLocation is null");
                    if (listener != null) listener.onLocationNotFound();
                }
            }
        });
    }

    /**
     * Does nothing while currentLocation is null. Otherwise searches for at most 300 photos within
     * radius 2000 of that point, taken up to the current time.
     */
    public void getUserPhotos() {
        Log.d(TAG, "getUserPhotos");

        // Milliseconds; divided by 1000 below so end_time is sent as whole seconds, e.g.
        // 12,345,678 ms becomes 12,345.
        long currentTime = System.currentTimeMillis();
        
        if (currentLocation != null) {
            VKRequest request = new VKRequest("photos.search", VKParameters.from("lat", currentLocation.getLatitude(),
                    "long", currentLocation.getLongitude(), "count", 300,
                    "radius", 2000, "end_time", currentTime / 1000));
            Log.d(TAG, request.getPreparedParameters().toString());
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    Log.i(TAG, response.responseString);
                    // After onDestroy closed the realm and onDetach cleared listener, the answer
                    // is dropped.
                    if (listener == null) return;
                    Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getDeclaringClass().equals(RealmObject.class);
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    }).create();

                    GetPhotosResponse getPhotosResponse = gson.fromJson(response.responseString, GetPhotosResponse.class);
                    // A zero count skips the write, reports onPhotosNotFound and logs the search
                    // as failed.
                    if (getPhotosResponse.getResponse().getCount() != 0) {
                        List<Item> photos = getPhotosResponse.getResponse().getItems();
                        // The previous search's photos are deleted inside the same transaction, so
                        // after the commit the realm holds only this search's photos. Person rows
                        // are not deleted and are reused below.
                        realm.beginTransaction();
                        realm.clear(PhotoObject.class);
                        List<PhotoObject> photoObjects = new ArrayList<PhotoObject>();
                        Log.d(TAG, "Number of photos received: " + photos.size());
                        for (Item item : photos) {
                            PhotoObject photo = new PhotoObject();
                            photo.setThumbSaved(false);
                            photo.setLatitude(item.getLat());
                            photo.setLongitude(item.getLongitude());
                            photo.setOwnerId(item.getOwnerId());
                            photo.setId(item.getId());
                            photo.setPhoto75(item.getPhoto75());
                            photo.setPhoto130(item.getPhoto130());
                            photo.setPhoto604(item.getPhoto604());
                            photo.setPhoto807(item.getPhoto807());
                            photo.setDate(item.getDate());
                            photo.setText(item.getText());
                            photo.setUserId(item.getUserId());
                            photo.setPostId(item.getPostId());
                            photo.setText(item.getText());

                            // Uses the first URL present among 807, 1280 and 604 and records which
                            // one in highestResolution as 1, 2 or 0, or 3 when none is present.
                            // For an item with 604 and 1280 but no 807, bestQuality is the 1280
                            // URL and the code is 2; in the last case bestQuality keeps the null
                            // 604 value.
                            String bestQuality = item.getPhoto604();

                            if (item.getPhoto807() != null) {
                                bestQuality = item.getPhoto807();
                                photo.setHighestResolution((short) 1);
                            } else if (item.getPhoto1280() != null) {
                                bestQuality = item.getPhoto1280();
                                photo.setHighestResolution((short) 2);
                            } else if (item.getPhoto604() != null) {
                                photo.setHighestResolution((short) 0);
                            } else {
                                photo.setHighestResolution((short) 3);
                            }
                            // A zero width or height counts as unknown and leaves the field at its
                            // default.
                            if (item.getWidth() != 0) {
                                photo.setWidth(item.getWidth());
                            }
                            if (item.getHeight() != 0) {
                                photo.setHeight(item.getHeight());
                            }
                            // photo1280 ends up holding the chosen best URL, which is not always
                            // the item's 1280 size.
                            photo.setPhoto1280(bestQuality);
                            // create or get person if such a person was already in realm
                            long userId = Utils.takeUserIdIfNotOwnerId(photo);
                            // Reusing a stored Person keeps the names and profile data fetched by
                            // earlier searches; a new one carries only the id until getUserNames
                            // fills it.
                            Person person = realm.where(Person.class).equalTo("userId", userId).findFirst();
                            if (person == null) {
                                person = new Person();
                                person.setUserId(userId);
                            }
                            photo.setPerson(person);

                            photoObjects.add(photo);
                            Log.d(TAG, "userId " + photo.getUserId() + " ownerId " + photo.getOwnerId());
                        }
                        // Linked Person objects are copied along with the photos. Rows with an
                        // existing primary key are updated, so a person shared by several photos
                        // is stored once.
                        realm.copyToRealmOrUpdate(photoObjects);
                        realm.commitTransaction();

                        // Called only after the commit, because getUserNames builds its id list
                        // from the stored photos.
                        getUserNames();
                    } else {
                        Log.e(TAG, "Photos nearby not found");
                        listener.onPhotosNotFound();
                    }

                    // Success means the search returned a non-zero count, the same test as the
                    // branch above.
                    String status = getPhotosResponse.getResponse().getCount() != 0 ? "Success" : "Failed";

                    Answers.getInstance().logCustom(new CustomEvent("Photos.Search")
                            .putCustomAttribute("Status", status)
                            .putCustomAttribute("Photo count", getPhotosResponse.getResponse().getCount())
                            .putCustomAttribute("Search params", "DEFAULT -> count:300, radius: 2000, end_time: current"));

                }

                @Override
                public void onError(VKError error) {
                    Log.e(TAG, error.toString());
                    if (listener != null) listener.onPhotosNotFound();
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

                }
            });
        }
    }

    /**
     * Builds a comma-separated id list from every stored photo and asks users.get for those ids
     * with the profile fields below. For example, photos with ids 5, 7, 5 give "5,7,5", because
     * repeats are kept. allPhotos.get(0) is read before the loop, so at least one PhotoObject must
     * be stored; getUserPhotos calls this right after storing a batch with a non-zero count.
     */
    public void getUserNames() {

        // Queried once here and read again inside the callback to match each returned user to the
        // photos.
        final RealmResults<PhotoObject> allPhotos = realm.allObjects(PhotoObject.class);
        String ownerIds = "" + Utils.takeUserIdIfNotOwnerId(allPhotos.get(0));
        for (int i = 1; i < allPhotos.size(); i++) {
            ownerIds += "," + Utils.takeUserIdIfNotOwnerId(allPhotos.get(i));
        }
        String fields = "bdate,city,country,photo_50,photo_100,photo_200_orig," +
                "photo_200,photo_400_orig,photo_max,photo_max_orig,status,last_seen";
        Log.d(getClass().toString(), ownerIds);

        VKRequest request = VKApi.users().get(VKParameters.from("user_ids", ownerIds, "fields", fields));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.i("RequestService", response.responseString);
                // Checked because this callback can arrive after onDetach has cleared listener
                // (and onDestroy has closed the realm); the answer is then dropped.
                if (listener == null) {
                    Log.d(TAG, "listener is null");
                    return;
                }

                Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();
                GetUsersResponse getUsersResponse = gson.fromJson(response.responseString, GetUsersResponse.class);
                // An empty user list leaves the realm untouched and sends no onRealmRefresh.
                if (!getUsersResponse.getResponse().isEmpty()) {
                    List<Response> users = getUsersResponse.getResponse();
                    realm.beginTransaction();
                    // Each user is compared with every stored photo, so a Person is updated once
                    // for each of its matching photos, with the same values each time. The work
                    // grows as users times photos.
                    for (Response user : users) {
                        for (int i = 0; i < allPhotos.size(); i++) {
                            PhotoObject photoObject = allPhotos.get(i);
                            if (user.getId() == Utils.takeUserIdIfNotOwnerId(photoObject)) {
                                // Expects a stored Person for this id, as written along with the
                                // photos in getUserPhotos.
                                Person person = realm.where(Person.class).equalTo("userId", user.getId()).findFirst();
                                person.setFirstName(user.getFirstName());
                                person.setLastName(user.getLastName());

                                // Optional fields are overwritten only when the response carries
                                // them, so values saved earlier survive an answer that omits them.
                                if (user.getBdate() != null) {
                                    person.setBdate(user.getBdate());
                                }
                                if (user.getPhoto50() != null) {
                                    person.setPhoto50(user.getPhoto50());
                                }
                                if (user.getPhoto100() != null) {
                                    person.setPhoto100(user.getPhoto100());
                                }

                                if (user.getPhotoMaxOrig() != null) {
                                    person.setPhotoMaxOrig(user.getPhotoMaxOrig());
                                }
                                if (user.getCity() != null) {
                                    person.setCity(user.getCity().getTitle());
                                }

                                if (user.getCountry() != null) {
                                    person.setCountry(user.getCountry().getTitle());
                                }
                                // A hidden value of 1 marks the person hidden; any other value
                                // clears the flag.
                                person.setHidden(user.getHidden() == 1);

                                if (user.getStatus() != null) {
                                    person.setStatus(user.getStatus());
                                }

                                if (user.getLastSeen() != null) {
                                    LastSeen lastSeen = new LastSeen();
                                    lastSeen.setTime(user.getLastSeen().getTime());
                                    lastSeen.setPlatform(user.getLastSeen().getPlatform());
                                    Log.d("RequestService ", lastSeen.getTime() + " " + lastSeen.getPlatform());
                                }
                            }

                        }
                    }

                    realm.commitTransaction();
                    // Tells the host, together with the location used for the search, once all
                    // profile changes are committed.
                    listener.onRealmRefresh(currentLocation);
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e("RequestSvc getUserNames", error.toString());
                if (listener != null) listener.onPhotosNotFound();
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.e("RequestSvc getUserNames", "attempt number: " + attemptNumber + " total attempts: " + totalAttempts);
            }
        });
    }

    /**
     * Links each stored photo to the Person whose id matches Utils.takeUserIdIfNotOwnerId for that
     * photo. The photo is added to that person's photo list, or a new Person with that id is
     * created when none matches. All changes happen in one transaction, and the host is notified
     * after it commits.
     */
    public void sortPhotosByUserId() {
        RealmResults<PhotoObject> allPhotos = realm.allObjectsSorted(PhotoObject.class, "userId", true);
        RealmResults<Person> people = realm.allObjectsSorted(Person.class, "userId", true);

        realm.beginTransaction();
        for (PhotoObject po : allPhotos) {
            List<PhotoObject> idUserPhotos = takeUserIdAndIterateAllPeople(Utils.takeUserIdIfNotOwnerId(po), people);
            if (idUserPhotos != null) {
                idUserPhotos.add(po);
            } else {
                Person person = realm.createObject(Person.class);
                Log.d("MapsActivity", "Creating person " + Utils.takeUserIdIfNotOwnerId(po));
                person.setUserId(Utils.takeUserIdIfNotOwnerId(po));
                Log.d("MapsActivity", "Adding photos for that person");
                person.getUserPhotos().add(po);
            }
        }
        realm.commitTransaction();
        listener.onRealmRefresh(currentLocation);
    }

    // returns the photo list of the person with the given id, or null if there is none
    public List<PhotoObject> takeUserIdAndIterateAllPeople(long userId, List<Person> people) {
        // Linear scan over the given list; the first Person with a matching id wins.
        for (Person p : people) {
            if (p.getUserId() == userId) {
                Log.d("RequestService", "Adding photos for userId " + userId);
                return p.getUserPhotos();
            }
        }
        return null;

    }

    /**
     * Implemented by the host activity; onAttach casts the activity to this type and fails when it
     * does not implement it.
     */
    public interface OnFragmentInteractionListener {
        void onRealmRefresh(Location currentLocation);

        void onPhotosNotFound();

        void onLocationNotFound();
    }

    /**
     * Closes the realm opened on attach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
