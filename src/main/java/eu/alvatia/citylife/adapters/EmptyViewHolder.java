package eu.alvatia.citylife.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for a row that shows nothing (a repost on the wall).
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View v) {
        // No views are looked up, so any layout, even an empty one, can back this holder.
        super(v);
    }
}
