package eu.alvatia.citylife;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A photo found near the user, stored in Realm. highestResolution tells which link is
 * the best one (see Utils.getHighestResolutionPhoto).
 */
public class PhotoObject extends RealmObject {

    /**
     * Realm allows only one PhotoObject per id, so a photo found again must update the existing
     * row rather than add a second one.
     */
    @PrimaryKey
    private long id;
    private boolean thumbSaved;
    private double latitude;
    private double longitude;
    private long ownerId;
    private long userId;
    private long postId;
    private long date;
    private String photo75;
    private String photo130;
    private String photo604;
    private String photo807;
    private String photo1280;
    private String text;
    private short highestResolution;
    private int width;
    private int height;
    /**
     * Realm link to the owner's Person; FeedFragment finds people only through this link and never
     * reads userId or ownerId.
     */
    private Person person;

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
        // After the photo is stored, this and the other setters must run inside a Realm write
        // transaction.
        this.id = id;
    }

    /**
     * @param thumbSaved The thumbSaved
     */
    public void setThumbSaved(boolean thumbSaved) {
        this.thumbSaved = thumbSaved;
    }

    /**
     * @return The latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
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
     * @return The userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @param userId The userId
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @param postId The postId
     */
    public void setPostId(long postId) {
        this.postId = postId;
    }

    /**
     * @param date The date
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @return The photo75
     */
    public String getPhoto75() {
        return photo75;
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
     * @param text The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return The highestResolution
     */
    public short getHighestResolution() {
        // ZoomActivity loads whichever link Utils.getHighestResolutionPhoto picks with this value,
        // so it has to point at a link that was filled.
        return highestResolution;
    }

    /**
     * @param highestResolution The highestResolution
     */
    public void setHighestResolution(short highestResolution) {
        this.highestResolution = highestResolution;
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
     * @return The person
     */
    public Person getPerson() {
        return person;
    }

    /**
     * @param person The person
     */
    public void setPerson(Person person) {
        this.person = person;
    }
}
