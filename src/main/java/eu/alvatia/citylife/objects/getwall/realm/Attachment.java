package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;

/**
 * Realm-persisted post attachment; type says which of audio and photo is set.
 */
public class Attachment extends RealmObject {

    /**
     * Only the object that type names is expected to be filled, so check type first and still
     * null-check that object.
     */
    @Expose
    private String type;
    @Expose
    private Audio audio;
    /**
     * Nested RealmObjects are stored as links when the attachment is persisted.
     */
    @Expose
    private Photo photo;

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The audio
     */
    public Audio getAudio() {
        return audio;
    }

    /**
     * @param audio The audio
     */
    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * @return The photo
     */
    public Photo getPhoto() {
        return photo;
    }

    /**
     * @param photo The photo
     */
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }
}
