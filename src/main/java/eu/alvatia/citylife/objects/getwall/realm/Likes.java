package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm-persisted copy of the like state, kept field for field with the Gson version so one JSON
 * payload fits both.
 */
public class Likes extends RealmObject {

    @Expose
    private long count;
    @Expose
    @SerializedName("user_likes")
    private short userLikes;
    @Expose
    @SerializedName("can_like")
    private short canLike;
    @Expose
    @SerializedName("can_publish")
    private short canPublish;

    /**
     * @return The count
     */
    public long getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(long count) {
        this.count = count;
    }

    /**
     * @return The userLikes
     */
    public short getUserLikes() {
        return userLikes;
    }

    /**
     * @param userLikes The user_likes
     */
    public void setUserLikes(short userLikes) {
        this.userLikes = userLikes;
    }

    /**
     * @return The canLike
     */
    public short getCanLike() {
        return canLike;
    }

    /**
     * @param canLike The can_like
     */
    public void setCanLike(short canLike) {
        this.canLike = canLike;
    }

    /**
     * @return The canPublish
     */
    public short getCanPublish() {
        return canPublish;
    }

    /**
     * @param canPublish The can_publish
     */
    public void setCanPublish(short canPublish) {
        this.canPublish = canPublish;
    }

}
