package eu.alvatia.citylife.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear list for a post's photos, sized by its parent (support 23.2+ measures wrap_content
 * itself).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Adds nothing to LinearLayoutManager; orientation and reverseLayout pass straight through.
     */
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
