package eu.alvatia.citylife.objects.getphotosall;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model of the photos.getAll page: the total count and the photos.
 */
public class Response {

    @Expose
    private int count;
    /**
     * items is null rather than empty when the key is absent; count may exceed the length of this
     * page.
     */
    @Expose
    private List<Item> items;

    /**
     * @return The count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return The items
     */
    public List<Item> getItems() {
        return items;
    }
}
