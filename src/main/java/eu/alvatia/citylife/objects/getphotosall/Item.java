package eu.alvatia.citylife.objects.getphotosall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.alvatia.citylife.objects.getphotosall.realm.UserPhotoLikes;

/**
 * Gson model of one photo in the photos.getAll reply (extended, so with likes).
 */
public class Item {

    /**
     * Keys missing from the reply keep Gson's defaults: 0 for numbers, null for text, links and
     * likes.
     */
    @Expose
    private long id;
    @Expose
    @SerializedName("album_id")
    private long albumId;
    @Expose
    @SerializedName("owner_id")
    private long ownerId;
    @Expose
    @SerializedName("post_id")
    private long postId;
    @Expose
    private long date;
    @Expose
    private String text;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    @SerializedName("photo_75")
    private String photo75;
    @Expose
    @SerializedName("photo_130")
    private String photo130;
    @Expose
    @SerializedName("photo_604")
    private String photo604;
    @Expose
    @SerializedName("photo_807")
    private String photo807;
    @Expose
    @SerializedName("photo_1280")
    private String photo1280;
    /**
     * The photos.search model has no photo_2560, so only photos from this reply can carry it.
     */
    @Expose
    @SerializedName("photo_2560")
    private String photo2560;
    /**
     * Parsed straight into the Realm type, so the same object can be stored with a UserPhoto; null
     * when the reply has no likes key.
     */
    @Expose
    private UserPhotoLikes likes;

    /**
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * @return The albumId
     */
    public long getAlbumId() {
        return albumId;
    }

    /**
     * @return The ownerId
     */
    public long getOwnerId() {
        return ownerId;
    }

    /**
     * @return The postId
     */
    public long getPostId() {
        return postId;
    }

    /**
     * @return The date
     */
    public long getDate() {
        return date;
    }

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }

    /**
     * @return The width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return The height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return The photo75
     */
    public String getPhoto75() {
        return photo75;
    }

    /**
     * @return The photo130
     */
    public String getPhoto130() {
        return photo130;
    }

    /**
     * @return The photo604
     */
    public String getPhoto604() {
        return photo604;
    }

    /**
     * @return The photo807
     */
    public String getPhoto807() {
        return photo807;
    }

    /**
     * @return The photo1280
     */
    public String getPhoto1280() {
        return photo1280;
    }

    /**
     * @return The photo2560
     */
    public String getPhoto2560() {
        return photo2560;
    }

    /**
     * @return The likes
     */
    public UserPhotoLikes getLikes() {
        return likes;
    }
}
