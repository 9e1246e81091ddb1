/*
 * Feeds a RecyclerView of wall posts. A post whose owner id differs from its author id counts as a
 * repost and gets an empty placeholder row; every other post gets a full post row. Binding a post
 * row fills in the author's name, the date, the text, the like icon and the avatar. It then splits
 * the post's attachments into photos and audio tracks, and gives each kind its own nested
 * RecyclerView with a fresh adapter and an explicit height. Photo grids take their column count
 * from getColumnCount. The row callbacks open the author's profile, or open ZoomActivity on a
 * post's first photo attachment.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import eu.alvatia.citylife.ProfileMaterialActivity;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.ZoomActivity;
import eu.alvatia.citylife.objects.getwall.realm.Attachment;
import eu.alvatia.citylife.objects.getwall.realm.Audio;
import eu.alvatia.citylife.objects.getwall.realm.Photo;
import eu.alvatia.citylife.objects.getwall.realm.Post;
import eu.alvatia.citylife.utils.CustomLinearLayoutManager;
import eu.alvatia.citylife.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Project: CityLife
 */
public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType; onCreateViewHolder inflates a full post layout
     * only for ITEM_VIEW_TYPE_ITEM.
     */
    private static final int ITEM_VIEW_TYPE_REPOST = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private Context context;

    private List<Post> wallItems;
    /**
     * Pixel sizes computed once in the constructor: oneBigImageSize is the height given to a
     * single-photo list, and miniImageSize is the avatar decode size.
     */
    private int oneBigImageSize;
    private int miniImageSize;

    private RoundedCornersTransformation transformation =
            new RoundedCornersTransformation(20, 0);

    /**
     * The context must be an Activity, because the constructor and startZoomActivity cast it to
     * one.
     */
    public WallAdapter(Context context, List<Post> wallItems) {
        this.context = context;
        this.wallItems = wallItems;

        // The screen width minus 24dp of margins, so a lone photo gets a square area as wide as
        // the content.
        oneBigImageSize = Utils.getScreenWidth((Activity) context) -
                Utils.convertDpToPixel(24f, context);
        miniImageSize = Utils.convertDpToPixel(36f, context);
    }

    @Override
    public int getItemCount() {
        return wallItems.size();
    }

    /**
     * True when the post's owner differs from its author. Such rows get the empty view and are
     * left unbound.
     */
    public boolean isRepost(int position) {
        return wallItems.get(position).getOwnerId() != wallItems.get(position).getFromId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Reposts are skipped, so the cast below only ever meets a WallItemViewHolder built for
        // ITEM_VIEW_TYPE_ITEM.
        if (!isRepost(position)) {
            WallItemViewHolder pvh = (WallItemViewHolder) viewHolder;

            Post post = wallItems.get(position);

            // The post date is in seconds. It is multiplied by a long 1000 to get milliseconds
            // without int overflow.
            pvh.time.setText(Utils.getDateFromMillis(post.getDate() * 1000L));
            pvh.userName.setText(post.getPerson().getFirstName() + " " + post.getPerson().getLastName());
            pvh.text.setText(post.getText());

            if (post.getLikes() != null) {
                // A userLikes value of 1 shows the filled heart; any other value shows the
                // outline.
                if (post.getLikes().getUserLikes() == 1)
                    pvh.likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                else
                    pvh.likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            }

            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(post.getPerson().getPhoto50()))
                    .setResizeOptions(new ResizeOptions(miniImageSize, miniImageSize))
                    .build();

            // Passing the recycled view's old controller lets Fresco reuse it instead of building
            // one from scratch.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(pvh.avatar.getController())
                    .setImageRequest(imageRequest)
                    .build();

            pvh.avatar.setController(controller);

            List<Photo> photos = new ArrayList<>();
            List<Audio> audios = new ArrayList<>();

            // A recycled holder may still carry the previous post's photo adapter. It is emptied
            // and the list hidden before this post's photos are bound.
            if (pvh.photoAdapter != null) {
                Log.d("WallAdapter", "pvh.photoAdapter is not null 1");
                pvh.photoAdapter.userPhotos.clear();
                pvh.photoAdapter = null;
                pvh.photoRecyclerView.setVisibility(View.GONE);
            }

            // The adapter is built on the still-empty photos list, which the loop below fills,
            // followed by notifyDataSetChanged.
            pvh.photoAdapter = new PhotoAdapter(context, photos);

            // With no attachments, the photo list was hidden above and the audio list is hidden in
            // the else branch below.
            if (!post.getAttachments().isEmpty()) {

                for (Attachment attachment : post.getAttachments()) {
                    // Only "audio" and "photo" attachments are collected; any other type is
                    // ignored.
                    if (attachment.getType().equals("audio")) {
                        audios.add(attachment.getAudio());
                    } else if (attachment.getType().equals("photo")) {
                        Photo photo = attachment.getPhoto();
                        Log.d("WallAdapter", "" + photo.getPhoto807());
                        photos.add(photo);
                    }
                }

                pvh.photoAdapter.notifyDataSetChanged();
                
                if (!photos.isEmpty()) {
                    Log.d("WallAdapter", "Displaying photo of ownerId " + photos.get(0).getOwnerId());
                    pvh.photoRecyclerView.setVisibility(View.VISIBLE);
                    // The column count is used only when there are two or more photos; a single
                    // photo takes the vertical linear branch.
                    int columnCount = getColumnCount(photos.size());
                    Log.d("WallAdapter", "photos size: " + photos.size() + " column count: " + columnCount);

                    if (photos.size() == 1) {
                        CustomLinearLayoutManager linearLayoutManager
                                = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        pvh.photoRecyclerView.setLayoutManager(linearLayoutManager);
                        LinearLayout.LayoutParams photoRecyclerViewParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, oneBigImageSize);

                        pvh.photoRecyclerView.setLayoutParams(photoRecyclerViewParams);
                    } else {
                        StaggeredGridLayoutManager staggeredGridLayoutManager
                                = new StaggeredGridLayoutManager(columnCount,
                                StaggeredGridLayoutManager.VERTICAL);
                        pvh.photoRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        // The grid height is one cell's height times the rows the photos fill. For
                        // example, 6 photos in 3 columns give miniImageSize / 3 * 2.
                        int layoutSize = (pvh.photoAdapter.miniImageSize / columnCount)
                                * ((photos.size() + columnCount - 1) / columnCount);

                        LinearLayout.LayoutParams photoRecyclerViewParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, layoutSize);

                        pvh.photoRecyclerView.setLayoutParams(photoRecyclerViewParams);
                    }

                } else {
                    // No photos among the attachments: the view is hidden. The setAdapter call
                    // below then sets a null adapter.
                    if (pvh.photoAdapter != null) {
                        Log.d("WallAdapter", "pvh.photoAdapter is not null 2");
                        pvh.photoAdapter.userPhotos.clear();
                        pvh.photoAdapter = null;
                        pvh.photoRecyclerView.setAdapter(null);
                        pvh.photoRecyclerView.setVisibility(View.GONE);
                    }
                }

                // Runs on both branches: it attaches the new photo adapter, or null when there
                // were no photos.
                pvh.photoRecyclerView.setAdapter(pvh.photoAdapter);

                // The previous row's audio list is detached before a new adapter may replace it.
                if (pvh.audioAdapter != null) {
                    Log.d("WallAdapter", "pvh.audioAdapter is not null");
                    pvh.audioRecyclerView.setAdapter(null);
                }

                if (!audios.isEmpty()) {
                    pvh.audioRecyclerView.setVisibility(View.VISIBLE);
                    pvh.audioAdapter = new AudioAdapter(context, audios, new AudioAdapter.IAudioAdapterClick() {
                        @Override
                        public void onTrackClick(View v, int position) {
                            // Track clicks are not handled here
                        }
                    });
                    pvh.audioRecyclerView.setAdapter(pvh.audioAdapter);
                } else
                    pvh.audioRecyclerView.setVisibility(View.GONE);

                // Each track gets 52dp, so 3 tracks make a 156dp list. With no tracks the height
                // is 0 and the list is already hidden.
                LinearLayout.LayoutParams audioRecyclerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(52 * audios.size(), context));
                pvh.audioRecyclerView.setLayoutParams(audioRecyclerParams);
            } else {
                pvh.audioRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        // viewType comes from getItemViewType: posts get the wall_item layout with click
        // callbacks, and reposts get empty_view.
        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.wall_item, viewGroup, false);

            viewHolder = new WallItemViewHolder(context, v, new WallItemViewHolder.IPostViewHolderClick() {
                @Override
                public void onUserClick(int position) {
                    Log.d(WallAdapter.this.getClass().toString(), "User name or avatar tapped");
                    Intent profile = new Intent(context, ProfileMaterialActivity.class);
                    // The position is the holder's layout position, and the profile receives that
                    // post's author id as "userId".
                    profile.putExtra("userId", wallItems.get(position).getFromId());
                    context.startActivity(profile);
                }

                @Override
                public void onPostImageClick(ImageView userImageView, int position) {
                    Log.d(WallAdapter.this.getClass().toString(), "Write message button tapped");
                    // Starting from attachment 0 makes startZoomActivity open the post's first
                    // photo.
                    startZoomActivity(userImageView, position, 0);
                }
            });
        } else {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.empty_view, viewGroup, false);

            viewHolder = new EmptyViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * The first photo from attachmentPosition on is shown; its id is what ZoomActivity receives.
     */
    public void startZoomActivity(ImageView userImageView, int position, int attachmentPosition) {
        // If no attachment from attachmentPosition onward has a photo, the loop below runs past
        // the end of the list.
        List<Attachment> attachments = wallItems.get(position).getAttachments();
        // Audio attachments have no photo, so they are skipped.
        while (attachments.get(attachmentPosition).getPhoto() == null) attachmentPosition++;
        Photo photo = attachments.get(attachmentPosition).getPhoto();
        long id = photo.getId();

        Intent intent = new Intent(context, ZoomActivity.class);
        // ZoomActivity receives the photo id, and "indexOf" is always 0.
        intent.putExtra("id", id);
        intent.putExtra("indexOf", 0);

        String transitionName = "userImageView";

        // Setup the transition to the Zoom Activity; scene transitions need API 21 or higher.
        if (Build.VERSION.SDK_INT > 20) {
            // The tapped image view is the shared element of the transition, named
            // "userImageView".
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation((Activity) context, userImageView, transitionName);

            context.startActivity(intent, options.toBundle());
        } else
            context.startActivity(intent);
    }

    /**
     * Traced values: 0 or 1 gives 1; 2, 4 and 8 give 2; 3, 6 and 9 give 3; 5 and 7 give 4;
     * anything above 9 gives 4. An even count that is also divisible by 3, such as 6, ends at 3
     * because that check runs second.
     */
    public static int getColumnCount(int count) {
        int columnCount = 1;
        if (count > 1) {
            if (count % 2 == 0) columnCount = 2;
            if (count % 3 == 0) columnCount = 3;
            else if (count % 2 == 1) columnCount = 4;
            if (count > 9) columnCount = 4;
        }
        return columnCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Reposts map to ITEM_VIEW_TYPE_REPOST (0) and everything else to ITEM_VIEW_TYPE_ITEM (1).
        boolean repost = isRepost(position);

        if (repost) return ITEM_VIEW_TYPE_REPOST;
        else return ITEM_VIEW_TYPE_ITEM;
    }
}
