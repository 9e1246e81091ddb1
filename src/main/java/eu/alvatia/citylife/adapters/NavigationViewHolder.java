/*
 * Holds one navigation row's icon and title views and turns a tap on the whole row into a
 * position-based callback, so the adapter, not the holder, decides what a tap does.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.R;

public class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    protected View view;
    protected SimpleDraweeView itemIcon;
    protected TextView itemTitle;

    protected INavigationViewHolderClick listener;

    public NavigationViewHolder(Context context, View v, INavigationViewHolderClick listener) {
        super(v);
        this.context = context;
        this.listener = listener;
        this.view = v;

        this.itemIcon = (SimpleDraweeView) v.findViewById(R.id.itemIcon);
        this.itemTitle = (TextView) v.findViewById(R.id.itemTitle);

        // The row view itself takes clicks, so a tap anywhere in the row reaches onClick.
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes the layout position, not an item id; the listener must map it back to its own
        // list.
        listener.onItemClick(getLayoutPosition());
    }

    public interface INavigationViewHolderClick {
        public void onItemClick(int position);
    }
}
