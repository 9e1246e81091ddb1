/*
 * Holds the four views of the profile list header, found once by id in the constructor so the
 * adapter can fill them without looking them up again each time the row is bound.
 */
package eu.alvatia.citylife.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.alvatia.citylife.R;

/**
 * Holder for the profile list header: avatar, blurred backdrop, name and birth date.
 */
public class HeaderImageViewHolder extends RecyclerView.ViewHolder {

    protected ImageView headerImageView;
    protected ImageView backImageView;
    protected TextView personTextView;
    protected TextView smallTextView;

    public HeaderImageViewHolder(View v) {
        super(v);
        headerImageView = (ImageView) v.findViewById(R.id.headerImageView);
        backImageView = (ImageView) v.findViewById(R.id.backImageView);
        personTextView = (TextView) v.findViewById(R.id.personTextView);
        smallTextView = (TextView) v.findViewById(R.id.smallTextView);
    }
}
