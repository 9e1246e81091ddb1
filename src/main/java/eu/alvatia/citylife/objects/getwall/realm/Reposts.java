/*
 * Carries the same repost fields as the plain Gson model, but extends RealmObject so the parsed
 * object can also be stored in a Realm database. Gson fills count and userReposted, reading the
 * latter from user_reposted.
 */
package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Reposts extends RealmObject {


    @Expose
    private long count;
    @Expose
    @SerializedName("user_reposted")
    private long userReposted;

    /**
     * @return The count
     */
    public long getCount() {
        return count;
    }

    /**
     * @param count The count
     */
    public void setCount(long count) {
        this.count = count;
    }

    /**
     * @return The userReposted
     */
    public long getUserReposted() {
        return userReposted;
    }

    /**
     * @param userReposted The user_reposted
     */
    public void setUserReposted(long userReposted) {
        this.userReposted = userReposted;
    }

}
