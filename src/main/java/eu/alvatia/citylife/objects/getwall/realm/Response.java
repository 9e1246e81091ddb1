package eu.alvatia.citylife.objects.getwall.realm;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-persisted wall page. The count comes from the server and need not equal items.size(). The
 * items may be null if unset.
 */
public class Response extends RealmObject {

    @Expose
    private long count;
    @Expose
    private RealmList<Post> items;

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
     * @return The items
     */
    public RealmList<Post> getItems() {
        return items;
    }

    /**
     * @param items
     * set items we need to add to list
     */
    public void setItems(RealmList<Post> items) {
        this.items = items;
    }
}
