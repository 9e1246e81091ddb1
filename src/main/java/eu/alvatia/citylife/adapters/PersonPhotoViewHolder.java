/*
 * Holds a photo card's Fresco image view, found once when the card is inflated, so that
 * PersonHollyAdapter can attach a fresh image controller each time the card is bound to another
 * photo.
 */
package eu.alvatia.citylife.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.R;

public class PersonPhotoViewHolder extends RecyclerView.ViewHolder  {

    SimpleDraweeView photoImageView;
    protected TextView personTextView;
    protected TextView smallTextView;

    public PersonPhotoViewHolder(View v) {
        super(v);
        this.photoImageView = (SimpleDraweeView) v.findViewById(R.id.photoImageView);
    }
}
