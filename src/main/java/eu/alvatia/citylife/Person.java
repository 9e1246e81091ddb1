package eu.alvatia.citylife;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A VK user or group, stored in Realm under its user id, with the photos found for it.
 */
public class Person extends RealmObject {

    /**
     * Realm keeps at most one Person per userId, so the id has to be set before the object is
     * first stored.
     */
    @PrimaryKey
    private long userId;
    private String firstName;
    private String lastName;
    private String bdate;
    private String photo50;
    private String photo100;
    private String photoMaxOrig;
    private String city;
    private String country;
    private String status;
    private boolean hidden;
    private long lastViewed;
    /**
     * Starts as an empty list, so an unmanaged Person never returns null here.
     */
    private RealmList<PhotoObject> userPhotos = new RealmList<>();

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
        // Once a Person is stored, this and every other setter here must run inside a Realm write
        // transaction.
        this.userId = userId;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The firstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The lastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return The bdate
     */
    public String getBdate() {
        return bdate;
    }

    /**
     * @param bdate The bdate
     */
    public void setBdate(String bdate) {
        this.bdate = bdate;
    }

    /**
     * @return The photo50
     */
    public String getPhoto50() {
        return photo50;
    }

    /**
     * @param photo50 The photo50
     */
    public void setPhoto50(String photo50) {
        this.photo50 = photo50;
    }

    /**
     * @return The photo100
     */
    public String getPhoto100() {
        return photo100;
    }

    /**
     * @param photo100 The photo100
     */
    public void setPhoto100(String photo100) {
        this.photo100 = photo100;
    }

    /**
     * @return The photoMaxOrig
     */
    public String getPhotoMaxOrig() {
        return photoMaxOrig;
    }

    /**
     * @param photoMaxOrig The photoMaxOrig
     */
    public void setPhotoMaxOrig(String photoMaxOrig) {
        this.photoMaxOrig = photoMaxOrig;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city The city
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country The country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return The hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden The hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * @return The lastViewed
     */
    public long getLastViewed() {
        return lastViewed;
    }

    /**
     * @param lastViewed The lastViewed
     */
    public void setLastViewed(long lastViewed) {
        this.lastViewed = lastViewed;
    }

    /**
     * @return The userPhotos
     */
    public RealmList<PhotoObject> getUserPhotos() {
        // Returns the list itself, not a copy; adding to it on a stored Person also needs an open
        // write transaction.
        return userPhotos;
    }
}
