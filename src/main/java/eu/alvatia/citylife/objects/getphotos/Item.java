package eu.alvatia.citylife.objects.getphotos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one photo in the photos.search reply.
 */
public class Item {

    /**
     * Keys missing from the reply keep Gson's defaults: 0 for numbers, null for text and photo
     * links.
     */
    @Expose
    private long id;
    @Expose
    @SerializedName("owner_id")
    private long ownerId;
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("post_id")
    private long postId;
    @Expose
    private long date;
    @Expose
    private String text;
    /**
     * A photo without coordinates reads as 0.0, which cannot be told apart from a real point at
     * 0,0.
     */
    @Expose
    private double lat;
    /**
     * The JSON key is "long", a Java keyword, so the field carries another name.
     */
    @Expose
    @SerializedName("long")
    private double longitude;
    @Expose
    private int width;
    @Expose
    private int height;
    /**
     * Only the sizes present in the reply are filled; each other photoNNN link stays null.
     */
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
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * @return The ownerId
     */
    public long getOwnerId() {
        return ownerId;
    }

    /**
     * @return The userId
     */
    public long getUserId() {
        return userId;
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
     * @return The lat
     */
    public double getLat() {
        return lat;
    }

    /**
     * @return The longitude
     */
    public double getLongitude() {
        return longitude;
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
}
