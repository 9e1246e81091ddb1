package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.alvatia.citylife.Person;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-persisted wall post. person is not in the JSON; the caller sets it.
 */
public class Post extends RealmObject {

    @Expose
    @SerializedName("owner_id")
    private long ownerId;
    @Expose
    @SerializedName("from_id")
    private long fromId;
    /**
     * Stored as the long the reply gives; no unit conversion happens here.
     */
    @Expose
    private long date;
    @Expose
    private String text;
    /**
     * Stays null until setPerson is called, so code that reads a post must handle a missing
     * person.
     */
    private Person person;
    /**
     * A nested object; null when the reply has no likes.
     */
    @Expose
    private Likes likes;
    /**
     * Starts empty so a post built without attachments has a list, not null; setAttachments can
     * still replace it with any list, null included.
     */
    @Expose
    private RealmList<Attachment> attachments = new RealmList<>();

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
     * @return The fromId
     */
    public long getFromId() {
        return fromId;
    }

    /**
     * @param fromId The from_id
     */
    public void setFromId(long fromId) {
        this.fromId = fromId;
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
     * @return The text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text
     */
    public void setText(String text) {
        this.text = text;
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

    /**
     * @return The likes
     */
    public Likes getLikes() {
        return likes;
    }

    /**
     * @param likes The likes
     */
    public void setLikes(Likes likes) {
        this.likes = likes;
    }

    /**
     * @return The attachments
     */
    public RealmList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * @param attachments The attachments
     */
    public void setAttachments(RealmList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
