/*
 * Binds one user's photos as a feed of cards (owner avatar and name, largest available photo,
 * publish day, like icon and a like-count sentence) and sends like or unlike requests to the VK
 * API when the heart is tapped. The stored like flag and count on each UserPhoto drive every bind;
 * a tap first shows a guessed result, then likesAddOrDelete writes the count returned by the API
 * through setLiked inside a Realm transaction and rebinds the row. Tapping a card's header opens
 * that owner's profile, or closes the current screen when the owner is the user whose profile
 * opened this feed.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.ProfileMaterialActivity;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.VKApiService;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.likesadd.LikesAddResponse;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserFeedAdapter extends RecyclerView.Adapter<FeedViewHolder> {


    /**
     * Cast to Activity in the click handlers, so it must be an Activity, not an application
     * context.
     */
    Context context;
    List<UserPhoto> userPhotos;

    /**
     * Used both to look up each photo's owner as a Person and to write like changes back to the
     * stored photos.
     */
    Realm realm;
    /**
     * Compared with each photo's owner id to tell whether a header tap leads back to the profile
     * that opened this feed.
     */
    long userIdForReturn;

    VKApiService vkApiService;

    public UserFeedAdapter(Context context, List<UserPhoto> userPhotos, Realm realm, long userIdForReturn) {
        this.context = context;
        this.userPhotos = userPhotos;
        this.realm = realm;
        this.userIdForReturn = userIdForReturn;
        vkApiService = new VKApiService(context);
    }


    @Override
    public void onBindViewHolder(final FeedViewHolder viewHolder, final int position) {

        UserPhoto userPhoto = userPhotos.get(position);

        // Finds the first stored Person whose userId equals the photo's owner id.
        Person p = realm.where(Person.class).equalTo("userId", userPhoto.getOwnerId()).findFirst();

        //Set user avatar
        String photoUrl = p.getPhoto50();
        if (photoUrl != null)
            viewHolder.userAvatar.setImageURI(Uri.parse(photoUrl));
        else {
            // Holders are reused, so a missing avatar must clear the image left by the previous
            // row.
            viewHolder.userAvatar.setImageURI(Uri.EMPTY);
        }

        //Set user name
        if (p.getFirstName() == null && p.getLastName() == null) {
            // Both names null is taken as an owner that is not a person, so a fixed group label is
            // shown instead.
            viewHolder.userName.setText("Группа/Паблик");
        } else {
            viewHolder.userName.setText(p.getFirstName() + " " + p.getLastName());
        }
        // The first non-null size in the order 1280, 807, 604, 130 wins; if all four are null the
        // initial 1280 value is kept.
        String bigPhotoUrl = userPhoto.getPhoto1280();
        //Set post photo
        if (userPhoto.getPhoto1280() != null) {
            bigPhotoUrl = userPhoto.getPhoto1280();
        }
        else if (userPhoto.getPhoto807() != null) {
            bigPhotoUrl = userPhoto.getPhoto807();
        }
        else if (userPhoto.getPhoto604() != null)
            bigPhotoUrl = userPhoto.getPhoto604();
        else if (userPhoto.getPhoto130() != null)
            bigPhotoUrl = userPhoto.getPhoto130();

        viewHolder.feedPhoto.setImageURI(Uri.parse(bigPhotoUrl));


        // For example a date of 1000 seconds becomes 1,000,000 ms inside getDate.
        String publishTime = getDate(userPhoto.getDate());
        viewHolder.publishTime.setText(publishTime);

        //Set like button icon (enabled again once a like request has been answered)
        viewHolder.btnLike.setEnabled(true);
        // The icon follows the stored flag, so after onComplete or onError rebinds the row it
        // shows the saved state, not the guess made on tap.
        if (isLiked(position)) {
            viewHolder.btnLike.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            viewHolder.btnLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // isLikeClick is false here, so the stored count is shown without the plus or minus one
        // used on tap.
        setLikesText(viewHolder.likesText, getCurrentLikesCount(position), false, isLiked(position));

    }

    @Override
    public int getItemCount() {
        return userPhotos.size();
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.user_feed_item, viewGroup, false);

        // Each holder gets its own callback; the positions it receives index straight into
        // userPhotos.
        return new FeedViewHolder(context,
                itemView,
                new FeedViewHolder.IFeedViewHolderClick() {
                    @Override
                    public void onItemClick(int position) {

                        //Если кликнул на свою ленту, то возвращаемся на профиль
                        if (userPhotos.get(position).getOwnerId() == userIdForReturn) {
                            // SDK above 20 means API 21 or newer, where finishAfterTransition
                            // plays the shared-element return animation before closing.
                            if (Build.VERSION.SDK_INT > 20) {
                                ((Activity)context).finishAfterTransition();
                            }
                            else
                                ((Activity)context).finish();
                            return;
                        }
                        // The owner id goes under the "userId" extra for the profile screen to
                        // read.
                        Intent intent = new Intent(context, ProfileMaterialActivity.class);
                        intent.putExtra("userId", userPhotos.get(position).getOwnerId());

                        if (Build.VERSION.SDK_INT > 20)
                            context.startActivity(intent,
                                    ActivityOptions.makeSceneTransitionAnimation(((Activity) context)).toBundle());
                        else
                            context.startActivity(intent);

                    }

                    @Override
                    public void onLikeClick(ImageButton btnLike, TextView likesText, int position) {

                        // Logs the flag as it was before this tap.
                        Log.d("onLikeClick", String.valueOf(isLiked(position)));

                        // The icon is flipped at once, before the request returns. isLiked still
                        // reads the old stored flag until setLiked runs in onComplete, so the button
                        // takes no second tap until the row is bound again.
                        btnLike.setEnabled(false);
                        // Branches on the old flag: not liked yet shows the filled heart and logs
                        // a like event, otherwise the outline heart and an unlike event.
                        if (!isLiked(position)) {
                            btnLike.setImageResource(R.drawable.ic_favorite_black_24dp);

                            //Отправка события в Crashlytics
                            Answers.getInstance().logCustom(new CustomEvent("Like in UserFeedAdapter"));

                        } else {
                            btnLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);

                            //Отправка события в Crashlytics
                            Answers.getInstance().logCustom(new CustomEvent("UnLike in UserFeedAdapter"));

                        }

                        UserPhoto userPhoto = userPhotos.get(position);

                        //Изменяем текст с количеством лайков (лайков +1 или -1)
                        setLikesText(likesText, getCurrentLikesCount(position), true, isLiked(position));

                        // The old flag is passed on, so a photo already liked sends likes.delete
                        // and one not liked sends likes.add.
                        likesAddOrDelete(likesText, "photo", userPhoto.getOwnerId(), userPhoto.getId(), isLiked(position), position);

                    }
                });
    }

    //Метод форматирования даты публикации.
    //Принимает UNIX timestamp, возвращает строку вида "9 июня"
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(time * 1000L);

        return DateFormat.format("d MMMM", cal).toString();
    }

    //Отправляет запрос к API на добавление или удаление лайка
    private void likesAddOrDelete(final TextView likesText, String type, long owner_id, long item_id, final boolean isLiked, final int position) {

        // A true isLiked means the user already likes the photo, so the request removes the like.
        final String addOrDelete = isLiked ? "likes.delete" : "likes.add";

        VKRequest vkRequest = new VKRequest(addOrDelete,
                VKParameters.from(
                        "type", type,
                        "owner_id", owner_id,
                        "item_id", item_id,
                        "version", 5.37
                ));

        Log.d(addOrDelete, vkRequest.getPreparedParameters().toString());

        // Runs asynchronously; the listener methods run when VK answers or gives up.
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                Log.i("UserFeedAdapter", response.responseString);
                // The exclusion strategy drops every field declared on RealmObject itself, so only
                // the response's own fields are read from the JSON.
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                return f.getDeclaringClass().equals(RealmObject.class);
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        }).create();

                LikesAddResponse likesAddResponse = gson.fromJson(response.responseString, LikesAddResponse.class);
                // Reads the total like count that VK returns after the change.
                int likesCountFromApi = likesAddResponse.getResponse().getLikes();
                Log.d(addOrDelete, "likes: " + String.valueOf(likesCountFromApi));

                // isLikeClick is false, so the count from the API is shown exactly, replacing the
                // plus or minus one shown on tap.
                setLikesText(likesText, likesCountFromApi, false, isLiked);

                //Меняем флаг userLikes и сохраняем количество лайков
                setLiked(position, !isLiked, likesCountFromApi);
                // Rebinding re-enables the button and sets the icon from the newly stored flag.
                notifyItemChanged(position);
            }

            @Override
            public void onError(VKError error) {
                Log.e("likes.add", error.toString());
                // The row is bound again from the stored state, undoing the flipped icon and count.
                notifyItemChanged(position);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                // Only logged; the row keeps its guessed state unless onError later rebinds it.
                Log.e("likes.add", "attempt number: " + attemptNumber + " total attempts: " + totalAttempts);
            }
        });

    }

    /**
     * Sends account.getAppPermissions and only logs the answer or error; no adapter state changes.
     */
    public void checkAccountPermissions() {

        VKRequest vkRequest = new VKRequest("account.getAppPermissions",
                VKParameters.from("user_id", 5081));

        Log.d("getAppPermissions", vkRequest.getPreparedParameters().toString());

        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("getAppPermissions", response.responseString);

            }

            @Override
            public void onError(VKError error) {
                Log.e("getAppPermissions", error.toString());
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.e("getAppPermissions", "attempt number: " + attemptNumber + " total attempts: " + totalAttempts);
            }
        });

    }

    //Метод устанавливает количество лайков в строку, учитывая склонение слова "пользователь"
    //likesText - TextView для установки текста c количеством лайков
    //likesCount - количество лайков публикации
    //isLikeClick - если true, то клик был на кнопку "Like", если false - загрузка ленты
    //isLiked - ставил ли текущий юзер лайк в этой публикации, чтоб учитывать это при подсчете
    private void setLikesText(TextView likesText, int likesCount, boolean isLikeClick, boolean isLiked) {

        // On a tap the count is moved one step toward the new state: with likesCount 4 and isLiked
        // false it becomes 5; with isLiked true it becomes 3.
        if (isLikeClick) {
            if (!isLiked) {
                likesCount++;
            } else {
                likesCount--;
            }
        }

        String likesCountString = String.valueOf(likesCount);
        String likes = "Понравилось " + likesCount + " пользовател";

        // Zero likes gets an invitation to like first instead of a count.
        if (likesCount == 0) {
            likesText.setText("Твой лайк может быть первым");
        } else if (likesCountString.charAt(likesCountString.length() - 1) != '1' || likesCountString.endsWith("11")) {
            likesText.setText(likes + "ям");
        } else {
            likesText.setText(likes + "ю");
        }

    }

    /**
     * Reads the count stored on the photo's likes object, which setLiked replaces after each
     * successful request.
     */
    private int getCurrentLikesCount(int position) {
        return userPhotos.get(position).getLikes().getCount();
    }

    private boolean isLiked(int position) {
        // Only the value 1 counts as liked; 0 or any other value reads as not liked.
        return userPhotos.get(position).getLikes().getUserLikes() == 1;
    }

    private void setLiked(int position, boolean isLiked, int likesCount) {
        // Realm objects may only be changed inside a write transaction, so beginTransaction must
        // come before the setters and commitTransaction after them.
        realm.beginTransaction();
        // The flag is stored as 1 for liked and 0 for not liked, matching what isLiked reads.
        userPhotos.get(position).getLikes().setUserLikes(isLiked ? 1 : 0);
        userPhotos.get(position).getLikes().setCount(likesCount);
        realm.commitTransaction();
    }


}
