package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;

/**
 * Realm-persisted audio track attached to a wall post.
 */
public class Audio extends RealmObject {

    /**
     * Plain strings from the reply; either may be null, so a label built from both should check
     * each.
     */
    @Expose
    private String artist;
    @Expose
    private String title;

    /**
     * @return The artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * @param artist The artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
