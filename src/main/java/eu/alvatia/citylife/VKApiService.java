/*
 * Wraps a Retrofit client for the VK method API. The constructor reads the base URL from the app's
 * shared preferences, falling back to API_URL. It wires Gson parsing and RxJava call adaptation so
 * each method of the API interface returns an Observable. likesAdd shows the calling pattern: it
 * supplies the current VK access token and API.VERSION, runs the call on the IO scheduler and
 * handles the result on the Android main thread.
 */
package eu.alvatia.citylife;

import android.content.Context;
import android.util.Log;

import com.vk.sdk.VKAccessToken;

import eu.alvatia.citylife.objects.getphotos.GetPhotosResponse;
import eu.alvatia.citylife.objects.getwall.GetWallResponse;
import eu.alvatia.citylife.objects.likesadd.LikesAddResponse;

import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VKApiService {

    /**
     * Base URL of the VK method API. Each method name is resolved against it by Retrofit. The
     * "apiUrl" preference may point it elsewhere.
     */
    private static final String API_URL = "https://api.vk.com/method/";

    /**
     * Public so callers can invoke wallGet and photosSearch directly; they must then pass the
     * token and API.VERSION themselves.
     */
    public API api;

    /**
     * Mode 0 is MODE_PRIVATE. The base URL is read once here, so a later change to the preference
     * needs a new instance.
     */
    public VKApiService(Context appContext) {
        // Gson converter reads the JSON responses
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(appContext.getSharedPreferences("com.alvatia.citylife", 0).getString("apiUrl", API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Retrofit creates the implementation of the API interface. Calls then return Rx
        // observables of the parsed models.
        api = retrofit.create(API.class);
    }

    public interface API {
        /**
         * API version string. It is sent in the "v" field of each request.
         */
        public static final String VERSION = "5.37";

        /**
         * GET request with every argument in the query string, including the access token.
         */
        @GET("wall.get")
        Observable<GetWallResponse> wallGet(@Query("owner_id") long ownerId, @Query("filter") String filter, @Query("offset") int offset,
                                @Query("count") int count, @Query("v") String version, @Query("access_token") String token);

        /**
         * Form-encoded POST; lat and long give the search centre and radius sets the search area
         * around it.
         */
        @FormUrlEncoded
        @POST("photos.search")
        Observable<GetPhotosResponse> photosSearch(@Field("lat") double lat, @Field("long") double longitude, @Field("count") int count,
                                     @Field("radius") int radius, @Field("v") String version, @Field("access_token") String token);

        /**
         * Wrapped in Response so the caller can read the HTTP status and message next to the
         * parsed body.
         */
        @FormUrlEncoded
        @POST("likes.add")
        Observable<Response<LikesAddResponse>> likesAdd(@Field("type") String type, @Field("owner_id") long ownerId,
                                                        @Field("item_id") long itemId, @Field("access_token") String token,
                                                        @Field("v") String version);
    }

    /**
     * Sends a like for the given item and owner and returns nothing; the outcome is only logged.
     * The token is read at call time, so it reflects the current login. The subscription is never
     * kept or cancelled, so the request runs to its end even if the caller goes away.
     */
    public void likesAdd(String type, long ownerId, long itemId) {
        String accessToken = VKAccessToken.currentToken().accessToken;
        final String TAG = "Rx likesAdd";
        Log.d(TAG, "type " + type + " ownerId " + ownerId + " itemId " + itemId);
            api.likesAdd(type, ownerId, itemId, accessToken, API.VERSION)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<LikesAddResponse>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, e.toString());
                        }

                        @Override
                        public void onNext(Response<LikesAddResponse> response) {
                            Log.d(TAG, "" + response.code());
                            Log.d(TAG, "" + response.message());
                            // An HTTP error has no body, and a VK error object no "response".
                            if (response.isSuccess() && response.body().getResponse() != null) {
                                Log.d(TAG, "likes: " + response.body().getResponse().getLikes());
                            }
                        }
                    });
    }
}
