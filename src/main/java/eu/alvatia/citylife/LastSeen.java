package eu.alvatia.citylife;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;

/**
 * When and from which platform a user was last online; also the Gson type of users.get's
 * last_seen.
 */
public class LastSeen extends RealmObject {

    @Expose
    private long time;
    @Expose
    private long platform;

    /**
     * @return The time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time The time
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return The platform
     */
    public long getPlatform() {
        return platform;
    }

    /**
     * @param platform The platform
     */
    public void setPlatform(long platform) {
        this.platform = platform;
    }
}
