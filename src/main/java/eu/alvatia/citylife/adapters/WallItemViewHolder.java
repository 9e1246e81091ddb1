/*
 * Holds the views of one wall_item row for WallAdapter. The holder looks them up once, sets the
 * audio list's linear layout manager, and leaves the photo list's layout manager to WallAdapter,
 * which sets it on each bind. The photoAdapter and audioAdapter fields keep the nested adapters of
 * the post currently bound, so that binding a recycled row can discard them. Taps on the avatar or
 * the name pass the holder's layout position to the IPostViewHolderClick listener.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import eu.alvatia.citylife.R;

public class WallItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

	protected DraweeView avatar;
	protected TextView userName, time, text;
    protected ImageButton likeButton, commentsButton;

    protected RecyclerView photoRecyclerView, audioRecyclerView;
    protected PhotoAdapter photoAdapter;
    protected AudioAdapter audioAdapter;
	
	protected View view;
	private IPostViewHolderClick listener;

	public WallItemViewHolder(Context context, View itemView, IPostViewHolderClick listener) {
		super(itemView);
        this.context = context;
		this.listener = listener;
		this.view = itemView;

		avatar = (DraweeView) itemView.findViewById(R.id.userAvatar);
		userName = (TextView) itemView.findViewById(R.id.userNameTextView);
        time = (TextView) itemView.findViewById(R.id.timeTextView);
        text = (TextView) itemView.findViewById(R.id.postText);
        likeButton = (ImageButton) itemView.findViewById(R.id.likeButton);
        commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);
        audioRecyclerView = (RecyclerView) itemView.findViewById(R.id.audioRecyclerView);
        // Both nested lists have fixed sizes, because WallAdapter sets their heights explicitly on
        // every bind.
        audioRecyclerView.setHasFixedSize(true);
        audioRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        photoRecyclerView = (RecyclerView) itemView.findViewById(R.id.photoRecyclerView);
        photoRecyclerView.setHasFixedSize(true);
		
		avatar.setOnClickListener(this);
		userName.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the avatar and the name are registered with this listener; both report a user tap
		// for the row's current layout position.
		if (v.getId() == R.id.userNameTextView ||
				v.getId() == R.id.userAvatar)
			listener.onUserClick(getLayoutPosition());
	}

	/**
	 * onUserClick receives a row position. onPostImageClick also receives the image view that is
	 * used as the shared element for the zoom transition.
	 */
	public interface IPostViewHolderClick {
		void onUserClick(int position);

        void onPostImageClick(ImageView view, int position);
	}
}
