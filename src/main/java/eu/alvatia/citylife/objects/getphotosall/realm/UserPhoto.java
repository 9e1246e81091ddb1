package eu.alvatia.citylife.objects.getphotosall.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One photo of a user's photos.getAll list, stored in Realm under its id.
 */
public class UserPhoto extends RealmObject {

    /**
     * Realm keeps one UserPhoto per id, so a photo loaded again has to update the existing row
     * rather than be added twice.
     */
    @PrimaryKey
    private long id;
    private long albumId;
    private long ownerId;
    private long date;
    private long postId;
    private String photo75;
    private String photo130;
    private String photo604;
    private String photo807;
    private String photo1280;
    private String photo2560;
    private String text;
    private int width;
    private int height;
    /**
     * Realm stores the likes as an object of its own, linked from this photo; an unmanaged likes
     * object is copied in with the photo.
     */
    private UserPhotoLikes likes;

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
        // Once the photo is stored, this and every other setter must run inside a Realm write
        // transaction.
        this.id = id;
    }

    /**
     * @param albumId The albumId
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * @return The ownerId
     */
    public long getOwnerId() {
        return ownerId;
    }

    /**
     * @param ownerId The ownerId
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * @return The date
     */
    public long getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @param postId The postId
     */
    public void setPostId(long postId) {
        this.postId = postId;
    }

    /**
     * @param photo75 The photo75
     */
    public void setPhoto75(String photo75) {
        this.photo75 = photo75;
    }

    /**
     * @return The photo130
     */
    public String getPhoto130() {
        return photo130;
    }

    /**
     * @param photo130 The photo130
     */
    public void setPhoto130(String photo130) {
        this.photo130 = photo130;
    }

    /**
     * @return The photo604
     */
    public String getPhoto604() {
        return photo604;
    }

    /**
     * @param photo604 The photo604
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
     * @param photo807 The photo807
     */
    public void setPhoto807(String photo807) {
        this.photo807 = photo807;
    }

    /**
     * @return The photo1280
     */
    public String getPhoto1280() {
        return photo1280;
    }

    /**
     * @param photo1280 The photo1280
     */
    public void setPhoto1280(String photo1280) {
        this.photo1280 = photo1280;
    }

    /**
     * @param photo2560 The photo2560
     */
    public void setPhoto2560(String photo2560) {
        this.photo2560 = photo2560;
    }

    /**
     * @param text The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param width The width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param height The height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return The likes
     */
    public UserPhotoLikes getLikes() {
        // Null until setLikes is given an object, so check before reading the count.
        return likes;
    }

    /**
     * @param likes The likes
     */
    public void setLikes(UserPhotoLikes likes) {
        this.likes = likes;
    }
}
