/*
 * Finds the avatar, photo, name, time, likes and like-button views of one feed row and sends taps
 * from three of them to an IFeedViewHolderClick listener. The avatar and the name both lead to
 * onItemClick; the like button leads to onLikeClick, which also receives the button and the likes
 * text.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.R;

/**
 * Row holder for the photo feed. A tap on the avatar or name and a tap on the like button go to
 * the listener with the row's layout position.
 */
public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private IFeedViewHolderClick listener;
    protected SimpleDraweeView userAvatar, feedPhoto;
    protected TextView userName, publishTime, likesText;
    protected ImageButton btnLike;

    public FeedViewHolder(Context context, View v, IFeedViewHolderClick listener) {
        super(v);
        this.context = context;
        this.listener = listener;
        userAvatar = (SimpleDraweeView) v.findViewById(R.id.userAvatar);
        feedPhoto = (SimpleDraweeView) v.findViewById(R.id.feedPhoto);
        userName = (TextView) v.findViewById(R.id.userName);
        publishTime = (TextView) v.findViewById(R.id.publishTime);
        likesText = (TextView) v.findViewById(R.id.likesText);
        btnLike = (ImageButton) v.findViewById(R.id.btnLike);

        // All three views share this holder as one handler; onClick tells them apart by view id.
        userAvatar.setOnClickListener(this);
        userName.setOnClickListener(this);
        btnLike.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLike) {
            // The button and the likes text are passed along so the listener can change them on
            // this row in place.
            listener.onLikeClick(btnLike, likesText, getLayoutPosition());
        } else {
            // Every other registered view, the avatar or the name, opens the item at this
            // position.
            listener.onItemClick(getLayoutPosition());
        }
    }

    public interface IFeedViewHolderClick {
        void onItemClick(int position);

        void onLikeClick(ImageButton btnLike, TextView likesText, int position);
    }
}
