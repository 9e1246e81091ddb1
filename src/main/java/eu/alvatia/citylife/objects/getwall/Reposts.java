/*
 * Gson model for repost data. It holds a count and a user-reposted value, and the JSON key
 * user_reposted is mapped onto userReposted by annotation. The getters and setters only read and
 * write these two fields.
 */
package eu.alvatia.citylife.objects.getwall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reposts {


    @Expose
    private long count;
    /**
     * Stored as a long, so any integer in long range fits. Gson reads it from the annotated key,
     * not from the field name.
     */
    @Expose
    @SerializedName("user_reposted")
    private long userReposted;

    /**
     *
     * @return
     * The count
     */
    public long getCount() {
        return count;
    }

    /**
     *
     * @param count
     * The count
     */
    public void setCount(long count) {
        this.count = count;
    }

    /**
     *
     * @return
     * The userReposted
     */
    public long getUserReposted() {
        return userReposted;
    }

    /**
     *
     * @param userReposted
     * The user_reposted
     */
    public void setUserReposted(long userReposted) {
        this.userReposted = userReposted;
    }

}
