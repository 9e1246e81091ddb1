/*
 * Holds one photo cell of a wall photo grid. The constructor stores the row view and its
 * grid_image drawee view, along with a context and an IWallPhotoHolderClick listener. onClick does
 * nothing, and the holder is not registered as a click listener on any view here.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.R;

/**
 * Project: CityLife
 */
public class WallPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	protected SimpleDraweeView img;

	protected IWallPhotoHolderClick listener;
	protected View view;


	public WallPhotoViewHolder(Context context, View itemView, IWallPhotoHolderClick listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		this.view = itemView;

		img = (SimpleDraweeView) itemView.findViewById(R.id.grid_image);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Click contract carrying the tapped image view and the cell's position.
	 */
	public interface IWallPhotoHolderClick {

		void onPhotoImageClick(ImageView view, int position);
	}
}
