/*
 * Shows a list of photos in a grid, each cell loaded through a Fresco controller with a square
 * resize. The square's side is chosen on each bind from the photo count: a lone photo gets nearly
 * the full screen width, and otherwise a narrower width is divided by the column count WallAdapter
 * returns for that count. The list can be swapped with setUserPhotos, and both widths are computed
 * once in the constructor from the Activity's screen width.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import eu.alvatia.citylife.R;
import eu.alvatia.citylife.objects.getwall.realm.Photo;
import eu.alvatia.citylife.utils.Utils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PhotoAdapter extends RecyclerView.Adapter<WallPhotoViewHolder> {

    Context context;
    List<Photo> userPhotos;
    private int imageSize;
    public int oneBigImageSize;
    public int miniImageSize;
    private RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0);

    /**
     * Only replaces the reference; getItemCount and binding read whichever list is stored at the
     * time they run.
     */
    public void setUserPhotos(List<Photo> userPhotos) {
        this.userPhotos = userPhotos;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public PhotoAdapter(Context context, List<Photo> userPhotos){
        this.context = context;
        this.userPhotos = userPhotos;

        // E.g. a 1080 px screen at 3 px per dp gives 1080 - 72 = 1008 for a lone photo and 1080 -
        // 96 = 984 to divide among columns.
        oneBigImageSize = Utils.getScreenWidth((Activity)context) - Utils.convertDpToPixel(24f, context);
        miniImageSize = Utils.getScreenWidth((Activity)context) - Utils.convertDpToPixel(32f, context);
    }

    @Override
    public void onBindViewHolder(WallPhotoViewHolder photoViewHolder, int i) {
        // A position past the end of the current list is logged instead of bound.
        if (userPhotos.size() > i) {
            String photoUrl;
            // Prefers the 807 URL and falls back to the 604 one only when the former is empty.
            if (!userPhotos.get(i).getPhoto807().isEmpty()){
                photoUrl = userPhotos.get(i).getPhoto807();
            } else {
                photoUrl = userPhotos.get(i).getPhoto604();
            }

            // imageSize is adapter state rewritten on every bind; with the widths above and a
            // column count of 3, a multi-photo grid gets 984 / 3 = 328 px squares.
            if (userPhotos.size() == 1) {
                setImageSize(oneBigImageSize);
            } else {
                setImageSize(miniImageSize / WallAdapter.getColumnCount(userPhotos.size()));
            }

            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(photoUrl))
                    .setResizeOptions(new ResizeOptions(imageSize, imageSize))
                    .build();

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Passing the cell's previous controller lets Fresco reuse it for the recycled cell.
            DraweeController controller = builder
                    .setOldController(photoViewHolder.img.getController())
                    .setImageRequest(request)
                    .build();
            photoViewHolder.img.setController(controller);
        } else {
            Log.e("PhotoAdapter", "Invalid index " + i + " size is " + userPhotos.size());
        }
    }

    @Override
    public int getItemCount() {
        return userPhotos.size();
    }

    @Override
    public WallPhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.grid_img, viewGroup, false);

        final WallPhotoViewHolder wph = new WallPhotoViewHolder(context, itemView, new WallPhotoViewHolder.IWallPhotoHolderClick() {
            @Override
            public void onPhotoImageClick(ImageView callerImage, int position) {

            }
        });

        return wph;
    }
}
