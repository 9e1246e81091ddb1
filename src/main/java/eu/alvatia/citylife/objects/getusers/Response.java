package eu.alvatia.citylife.objects.getusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.alvatia.citylife.LastSeen;

/**
 * Gson model of one user in the users.get reply.
 */
public class Response {

    /**
     * A long, so large ids from the reply fit.
     */
    @Expose
    private long id;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    /**
     * Kept as the raw string from the reply; nothing here parses it as a date.
     */
    @Expose
    private String bdate;
    /**
     * City and country arrive as objects and only their title is mapped; either is null when the
     * reply omits it.
     */
    @Expose
    private Place city;
    @Expose
    private Place country;
    /**
     * Avatar URLs in three sizes; each is null when the reply leaves that size out.
     */
    @Expose
    @SerializedName("photo_50")
    private String photo50;
    @Expose
    @SerializedName("photo_100")
    private String photo100;
    @Expose
    @SerializedName("photo_max_orig")
    private String photoMaxOrig;
    @Expose
    private String status;
    /**
     * Mapped as the reply's int, not as a boolean.
     */
    @Expose
    private int hidden;
    /**
     * A nested object; null when the reply has no last_seen.
     */
    @Expose
    @SerializedName("last_seen")
    private LastSeen lastSeen;

    /**
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @return The bdate
     */
    public String getBdate() {
        return bdate;
    }

    /**
     * @return The city
     */
    public Place getCity() {
        return city;
    }

    /**
     * @return The country
     */
    public Place getCountry() {
        return country;
    }

    /**
     * @return The photo50
     */
    public String getPhoto50() {
        return photo50;
    }

    /**
     * @return The photo100
     */
    public String getPhoto100() {
        return photo100;
    }

    /**
     * @return The photoMaxOrig
     */
    public String getPhotoMaxOrig() {
        return photoMaxOrig;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return The hidden
     */
    public int getHidden() {
        return hidden;
    }

    /**
     * @return The lastSeen
     */
    public LastSeen getLastSeen() {
        return lastSeen;
    }

    /**
     * A city or country: only its name is read.
     */
    public static class Place {
        @Expose
        private String title;

        /**
         * @return The title
         */
        public String getTitle() {
            return title;
        }
    }
}
