package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm-persisted photo attached to a wall post.
 */
public class Photo extends RealmObject {

    /**
     * Both ids are long, so large values from the reply fit.
     */
    @Expose
    private long id;
    @Expose
    @SerializedName("owner_id")
    private long ownerId;
    /**
     * URLs of two sizes; either is null when the reply lacks that size, so a caller showing one
     * should be ready to fall back to the other.
     */
    @Expose
    @SerializedName("photo_604")
    private String photo604;
    @Expose
    @SerializedName("photo_807")
    private String photo807;

    /**
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return The ownerId
     */
    public long getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId The owner_id
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return The photo604
     */
    public String getPhoto604() {
        return photo604;
    }

    /**
     * @param photo604 The photo_604
     */
    public void setPhoto604(String photo604) {
        this.photo604 = photo604;
    }

    /**
     * @return The photo807
     */
    public String getPhoto807() {
        return photo807;
    }

    /**
     * @param photo807 The photo_807
     */
    public void setPhoto807(String photo807) {
        this.photo807 = photo807;
    }
}
