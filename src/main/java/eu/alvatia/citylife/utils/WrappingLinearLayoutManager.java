package eu.alvatia.citylife.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list that wraps its content inside a scrolling parent (support 23.2+ measures
 * wrap_content itself).
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical and not reversed, as LinearLayoutManager defaults; it adds nothing of its own.
     */
    public WrappingLinearLayoutManager(Context context) {
        super(context);
    }
}
