/*
 * Shows one stored Person and that person's photos in a vertical list, then refreshes the photos
 * from VK. The position argument set by newInstance picks the Person by index among all Person
 * rows in the realm. onViewCreated reads the stored photos for that person's id, starts a
 * photos.getAll request and hands the person and photos to PersonHollyAdapter. When the answer
 * arrives, the photos are written to the realm in one transaction, the query is run again and the
 * adapter is notified. The realm opened in onViewCreated is shared with the request callback and
 * closed in onDestroy.
 */
package eu.alvatia.citylife.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.adapters.PersonHollyAdapter;
import eu.alvatia.citylife.objects.getphotosall.GetPhotosAllResponse;
import eu.alvatia.citylife.objects.getphotosall.Item;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhotoLikes;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class RecyclerViewFragment extends Fragment {


    /**
     * Id of the shown person, kept so the request callback can query that person's photos again
     * after the write.
     */
    private long currentUserId;
    private PersonHollyAdapter personHollyAdapter;
    private Realm realm;
    /**
     * Photos stored for the shown person, replaced by a fresh query after each download with a
     * non-zero count.
     */
    private List<UserPhoto> userPhotos;

    /**
     * The index goes into the arguments bundle, which the system keeps when it recreates the
     * fragment, so onViewCreated can read it back.
     */
    public static RecyclerViewFragment newInstance(int position) {
        RecyclerViewFragment f = new RecyclerViewFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Index into realm.allObjects(Person.class); it must be below the number of stored people,
        // or people.get(position) fails.
        int position = getArguments().getInt("position");
        // Opened once per fragment: a view created again from the back stack reuses it.
        if (realm == null) realm = Realm.getInstance(getActivity());

        // All Person rows in the realm's own order; the same index picks the shown person in each
        // of the calls below.
        List<Person> people = realm.allObjects(Person.class);
        Log.d("RecyclerViewFragment", "Number of people in realm: " + people.size());

        // Stored photos are queried before the request starts, so the list can show what is
        // already cached while the download runs.
        userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", people.get(position).getUserId()).findAll();
        currentUserId = people.get(position).getUserId();
        // Asks for at most 13 photos of this owner, starting at offset 0.
        getUserPhotosAll(currentUserId, 0, 13);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        personHollyAdapter = new PersonHollyAdapter(getActivity(), people.get(position), userPhotos);
        recyclerView.setAdapter(personHollyAdapter);
    }

    public void getUserPhotosAll(long ownerId, int offset, int count) {

        // Parameter names follow the VK photos.getAll method; the flag-style options are passed as
        // short values.
        VKRequest request = new VKRequest("photos.getAll", VKParameters.from("owner_id", ownerId, "extended", (short)1, "offset", offset, "count", count, "photo_sizes", (short) 0, "skip_hidden", (short)0));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.i("getUserPhotosAll", response.responseString);
                if (realm == null) return;

                // Skips fields declared on RealmObject itself, so Gson fills only the model's own
                // fields.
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

                Log.d("RequestService", response.responseString);
                GetPhotosAllResponse getPhotosAllResponse = gson.fromJson(response.responseString, GetPhotosAllResponse.class);
                // A count of zero leaves both the realm and the adapter untouched.
                if (getPhotosAllResponse.getResponse().getCount() != 0) {
                    List<Item> photos = getPhotosAllResponse.getResponse().getItems();
                    RealmList<UserPhoto> photosRealmList = new RealmList<>();


                    // All photos of the answer are written in one transaction, so the realm holds
                    // either none or all of this batch.
                    realm.beginTransaction();
                    for (Item item : photos) {

                        // Each Item is copied into a new UserPhoto, and its likes into a separate
                        // UserPhotoLikes object linked to it.
                        UserPhoto photo = new UserPhoto();
                        photo.setText(item.getText());
                        photo.setDate(item.getDate());
                        photo.setAlbumId(item.getAlbumId());
                        photo.setHeight(item.getHeight());
                        photo.setId(item.getId());
                        photo.setOwnerId(item.getOwnerId());
                        photo.setPhoto1280(item.getPhoto1280());
                        photo.setPhoto130(item.getPhoto130());
                        photo.setPhoto75(item.getPhoto75());
                        photo.setPhoto2560(item.getPhoto2560());
                        photo.setPhoto604(item.getPhoto604());
                        photo.setPhoto807(item.getPhoto807());
                        photo.setHeight(item.getHeight());
                        photo.setWidth(item.getWidth());
                        photo.setPostId(item.getPostId());
                        UserPhotoLikes userPhotoLikesObject = new UserPhotoLikes();
                        userPhotoLikesObject.setCount(item.getLikes().getCount());
                        userPhotoLikesObject.setUserLikes(item.getLikes().getUserLikes());
                        photo.setLikes(userPhotoLikesObject);

                        photosRealmList.add(photo);
                    }
                    Log.d("RecyclerViewFragment", "number of photos: " + photosRealmList.size());
                    // Rows whose primary key already exists are updated rather than added again,
                    // so loading the same photos twice does not duplicate them.
                    realm.copyToRealmOrUpdate(photosRealmList);
                    realm.commitTransaction();
                    // Run again after the commit so the field covers the owner's photos, including
                    // the ones just written.
                    userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", currentUserId).findAll();
                    personHollyAdapter.notifyDataSetChanged();

                }


            }

            @Override
            public void onError(VKError error) {
                // Errors are only logged; the list keeps showing the cached photos.
                Log.e("Photos.getall onError", error.toString());
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

                Log.e("Photos.getall failed", "attempt number: " + attemptNumber
                        + "total attempts: " + totalAttempts);
            }
        });
    }

    /**
     * Closes the instance opened in onViewCreated; a VK callback that arrives after this finds no
     * realm and drops its answer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
        realm = null;
    }
}
