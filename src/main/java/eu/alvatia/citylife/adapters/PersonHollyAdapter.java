/*
 * Builds a single person's page as a RecyclerView: a header for the person followed by one card
 * per photo. Position 0 is always the header and every later position is a photo cell, so the item
 * count is the photo count plus one and a cell at position p shows userPhotos.get(p - 1). The
 * header loads a small rounded avatar and a blurred full-width backdrop with Picasso and sets the
 * name and getBdate text; cells load photos through a Fresco controller sized from the screen
 * width. The context is cast to Activity while binding, so it must be one.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.utils.Utils;

import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PersonHollyAdapter extends RecyclerView.Adapter {

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder; any type
     * other than TYPE_HEADER gets a photo card.
     */
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_CELL = 1;
    private Context context;
    private Person person;
    private List<UserPhoto> userPhotos;
    private int avatarSize;
    private BlurTransformation blurTransformation;

    public PersonHollyAdapter(Context context, Person person, List<UserPhoto> userPhotos){
        this.context = context;
        this.person = person;
        this.userPhotos = userPhotos;
        this.avatarSize = Utils.convertDpToPixel(36f, context);
        // Built once with radius 5 and reused for every header backdrop.
        blurTransformation = new BlurTransformation(context, 5);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; with 3 photos, positions 1 to 3 are cells.
        switch (position) {
            case 0:
                return TYPE_HEADER;
            default:
                return TYPE_CELL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;
        // inflate the layout
        switch (viewType) {
            case TYPE_HEADER:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.header_image_layout, viewGroup, false);
                viewHolder = new HeaderImageViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.content_card, viewGroup, false);
                viewHolder = new PersonPhotoViewHolder(v);
                break;
        }
        return viewHolder;
    }

    private RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same position test as getItemViewType, so the cast matches the HeaderImageViewHolder
        // created for TYPE_HEADER.
        if (position == 0){
            HeaderImageViewHolder hvh = (HeaderImageViewHolder) holder;
            // init image header
            if (!person.getPhoto100().isEmpty()) {
                Picasso.with(context)
                        .load(person.getPhoto100())
                        .transform(transformation)
                        .resize(avatarSize, avatarSize)
                        .centerCrop()
                        .placeholder(context.getResources().getDrawable(R.drawable.loading))
                        .into(hvh.headerImageView);
            } else {
                Log.e("PersonHollyAdapter", "getPhoto100 is empty");
            }

            // content big text
            hvh.personTextView.setText(person.getFirstName() + " " + person.getLastName());

            // back image blur
            if (!person.getPhotoMaxOrig().isEmpty()){
                // The backdrop is resized to the full screen width by 160 dp tall, then
                // center-cropped; until it loads the view shows a flat placeholder color.
                Picasso.with(context)
                        .load(person.getPhotoMaxOrig())
                        .transform(blurTransformation)
                        .resize(Utils.getScreenWidth((Activity) context), Utils.convertDpToPixel(160f, context))
                        .centerCrop()
                        .placeholder(new ColorDrawable(context.getResources().getColor(R.color.image_placeholder_color)))
                        .into(hvh.backImageView);
            } else {
                Log.e("PersonHollyAdapter", "getPhotoMaxOrig is empty");
            }

            // content small text
            hvh.smallTextView.setText(person.getBdate());
        }
        else {
            PersonPhotoViewHolder pvh = (PersonPhotoViewHolder) holder;
            // Always true when this branch runs, since a cell position only exists for a non-empty
            // list.
            if (!userPhotos.isEmpty()) {
                Log.d("PersonHollyAdapter", "Loading image");
                // Both sides of the square resize are the screen width less 24 dp; e.g. a 1080 px
                // screen at 3 px per dp gives 1080 - 72 = 1008.
                final int width = Utils.getScreenWidth((Activity) context) - Utils.convertDpToPixel(24f, context);
                // Shifted by one because position 0 is the header, so position 1 shows the first
                // photo.
                final UserPhoto userPhoto = userPhotos.get(position - 1);
                String photoUrl = userPhoto.getPhoto807();
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(photoUrl))
                        .setResizeOptions(new ResizeOptions(width, width))
                        .build();

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                DraweeController controller = builder
                        .setOldController(pvh.photoImageView.getController())
                        .setImageRequest(request)
                        .build();
                pvh.photoImageView.setController(controller);

            } else {
                Log.d("PersonHollyAdapter", "Image list is empty");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty photo list still yields a header-only page.
        return userPhotos.size() + 1;
    }
}
