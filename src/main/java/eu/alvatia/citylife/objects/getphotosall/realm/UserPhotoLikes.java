package eu.alvatia.citylife.objects.getphotosall.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Like state of a photo; also the Gson type of photos.getAll's likes.
 */
public class UserPhotoLikes extends RealmObject {

    /**
     * Total likes on the photo, own like included: after an unlike the feed tests see 3 drop to 2.
     */
    @Expose
    private int count;
    /**
     * An int as in the reply; the feed tests expect 1 once the user has liked and 0 after an
     * unlike.
     */
    @Expose
    @SerializedName("user_likes")
    private int userLikes;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return The userLikes
     */
    public int getUserLikes() {
        return userLikes;
    }

    /**
     * @param userLikes The user_likes
     */
    public void setUserLikes(int userLikes) {
        this.userLikes = userLikes;
    }
}
