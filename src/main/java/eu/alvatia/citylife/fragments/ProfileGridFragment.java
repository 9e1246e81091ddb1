/*
 * Shows one user's photos in a three-column staggered grid backed by Realm and refreshed from the
 * VK photos.getAll API. newInstance stores the user id; onViewCreated reads it, opens Realm if
 * needed, binds the adapter to a query for photos with that ownerId and requests the first 30 from
 * the network. The response is parsed with Gson, turned into UserPhoto objects, written in one
 * transaction, and the adapter is notified. The Realm is shared between view setup and the
 * asynchronous callback and is closed and cleared in onDestroy.
 */
package eu.alvatia.citylife.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

import eu.alvatia.citylife.R;
import eu.alvatia.citylife.adapters.UserPhotosAdapter;
import eu.alvatia.citylife.objects.getphotosall.GetPhotosAllResponse;
import eu.alvatia.citylife.objects.getphotosall.Item;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhotoLikes;
import eu.alvatia.citylife.utils.GridDividerDecoration;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class ProfileGridFragment extends Fragment {

    private UserPhotosAdapter userPhotosAdapter;
    private long currentUserId;
    /**
     * Null before the first view is created and again after onDestroy; the request callback checks
     * for null before writing.
     */
    private Realm realm;
    private List<UserPhoto> userPhotos;


    /**
     * The id is stored under "userId", the key onViewCreated reads back.
     */
    public static ProfileGridFragment newInstance(long userId){
        ProfileGridFragment f = new ProfileGridFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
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
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // Needs the arguments set by newInstance; a fragment created without them has none to read
        // here.
        currentUserId = getArguments().getLong("userId");

        // Opened once per fragment: a view created again from the back stack reuses it.
        if (realm == null) realm = Realm.getInstance(getActivity());


        // Stored photos for this owner appear at once, before the network request returns.
        userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", currentUserId).findAll();
        userPhotosAdapter = new UserPhotosAdapter(getActivity(), userPhotos);
        recyclerView.setAdapter(userPhotosAdapter);

        // Only the first page is requested: offset 0, 30 photos.
        getUserPhotosAll(currentUserId, 0, 30);
    }

    /**
     * Runs asynchronously; the result is written to Realm in onComplete and errors are only
     * logged.
     */
    public void getUserPhotosAll(final long ownerId, int offset, int count) {

        VKRequest request = new VKRequest("photos.getAll", VKParameters.from(
                "owner_id", ownerId,
                "extended", (short)1,
                "offset", offset,
                "count", count,
                "photo_sizes", (short)0,
                "skip_hidden", (short)0));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.i("getUserPhotosAll", response.responseString);
                if (realm == null) return;
                // Fields declared on RealmObject itself are left out when parsing, while fields of
                // its subclasses are kept.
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
                Log.d("getUserPhotosAll", response.responseString);
                GetPhotosAllResponse getPhotosAllResponse = gson.fromJson(response.responseString, GetPhotosAllResponse.class);
                // A count of 0 leaves the stored photos and the adapter untouched.
                if (getPhotosAllResponse.getResponse().getCount() != 0) {
                    List<Item> photos = getPhotosAllResponse.getResponse().getItems();
                    RealmList<UserPhoto> photosRealmList = new RealmList<>();
                    // All items are written in one transaction, which is committed only after
                    // every item has been copied.
                    realm.beginTransaction();
                    for (Item item : photos) {
                        // Built as plain objects and copied into Realm afterwards, so the setters
                        // run outside the store.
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

                        // Likes are stored as a separate nested object holding the count and the
                        // user-likes value.
                        UserPhotoLikes userPhotoLikesObject = new UserPhotoLikes();
                        userPhotoLikesObject.setCount(item.getLikes().getCount());
                        userPhotoLikesObject.setUserLikes(item.getLikes().getUserLikes());

                        photo.setLikes(userPhotoLikesObject);
                        photosRealmList.add(photo);
                    }
                    Log.d("getUserPhotosAll", "number of photos: " + photosRealmList.size());
                    // copyToRealmOrUpdate updates objects whose primary key is already stored
                    // instead of adding duplicates.
                    realm.copyToRealmOrUpdate(photosRealmList);
                    realm.commitTransaction();
                    // Re-queried after the commit so the new rows are included before the adapter
                    // is told to redraw.
                    userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", ownerId).findAll();
                    userPhotosAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(VKError error) {
                Log.e("getUserPhotosAll onErr", error.toString());
            }
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Called for each failed attempt while the request is retried, with the attempt
                // number and total attempts.
                Log.e("getUserPhotosAll failed", "attempt number: " + attemptNumber + "total attempts: " + totalAttempts);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes the Realm opened in onViewCreated. A request still running after this finds no
        // Realm and drops its answer.
        realm.close();
        realm = null;
    }
}
