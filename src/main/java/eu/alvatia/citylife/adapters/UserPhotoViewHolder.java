/*
 * Holds the square image of one photo-grid cell and forwards taps on it to a callback supplied by
 * the adapter, along with the tapped image view and the holder's position.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.R;

public class UserPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

    private Context context;
    private IUserPhotoViewHolderClick listener;
    protected SimpleDraweeView img;

    public UserPhotoViewHolder(Context context, View itemView, IUserPhotoViewHolderClick listener) {
        super(itemView);

        this.context=context;
        this.listener=listener;
        img = (SimpleDraweeView) itemView.findViewById(R.id.grid_image);
        img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the grid image are forwarded.
        if (v.getId()==R.id.grid_image) {
            // The layout position is read at tap time, because a reused holder can sit at a
            // different row than when it was created.
            listener.onUserImageClick((ImageView) v, getLayoutPosition());
        }
    }

    public static interface IUserPhotoViewHolderClick {
        public void onUserImageClick(ImageView callerImage, int position);
    }
}
