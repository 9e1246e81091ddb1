/*
 * Shows a user's photos as a four-column grid of thumbnails loaded by Fresco and opens
 * FeedActivity at the tapped photo. The thumbnail size is worked out once from the screen width,
 * and each bind asks Fresco to decode the 604 photo near that size. On API 21 and newer the tapped
 * thumbnail is passed as a shared element named by SHARED_TRANSITION.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import eu.alvatia.citylife.FeedActivity;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.utils.Utils;

import java.util.List;

public class UserPhotosAdapter extends RecyclerView.Adapter<UserPhotoViewHolder> {

    /**
     * Transition name given to the tapped thumbnail; the started activity needs a view with the
     * same name for the shared-element animation to match.
     */
    public static final String SHARED_TRANSITION = "userImageView";

    private Context context;
    private List<UserPhoto> userPhotos;
    private int miniImageSize;

    public UserPhotosAdapter(Context context, List<UserPhoto> userPhotos) {
        this.context = context;
        this.userPhotos = userPhotos;
        // Screen width minus 6 dp, split into four columns with integer division: if the width is
        // 1080 px and the 6 dp come to 18 px, (1080 − 18) / 4 = 265 px.
        this.miniImageSize = (Utils.getScreenWidth((Activity)context) - Utils.convertDpToPixel(6.0F, context)) / 4;
    }

    @Override
    public int getItemCount() {
        return userPhotos.size();
    }

    @Override
    public void onBindViewHolder(UserPhotoViewHolder viewHolder, int position) {
        // Resize options make Fresco decode each thumbnail close to the cell size instead of the
        // full 604 image.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(userPhotos.get(position).getPhoto604()))
                .setResizeOptions(new ResizeOptions(miniImageSize, miniImageSize))
                .build();
        // Passing the old controller lets Fresco reuse it when a recycled holder is bound to a new
        // photo.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(viewHolder.img.getController())
                .setImageRequest(request)
                .build();
        viewHolder.img.setController(controller);
    }

    @Override
    public UserPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.grid_img, viewGroup, false);

        return new UserPhotoViewHolder(context, itemView, new UserPhotoViewHolder.IUserPhotoViewHolderClick() {
            @Override
            public void onUserImageClick(ImageView callerImage, int position) {
                Log.d(UserPhotosAdapter.this.getClass().toString(), "User image tapped");
                Intent intent = new Intent(context, FeedActivity.class);
                intent.putExtra("userId", userPhotos.get(position).getOwnerId());
                // The grid position travels as "photoPosition" together with the owner id.
                intent.putExtra("photoPosition", position);

                if (Build.VERSION.SDK_INT > 20) {
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, callerImage, SHARED_TRANSITION);
                    context.startActivity(intent, options.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        });
    }
}
