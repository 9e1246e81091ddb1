/*
 * Checks FeedActivity as reached from a profile's photo grid. openFeedFromGrid signs in as 1,
 * stores a person 2, opens that profile, waits for its three photos from the loaded VK data, taps
 * one and builds the feed from the recorded intent. The like tests click btnLike, see the icon
 * change at once, then wait on the photo's likes in Realm until the VK answer is stored, and check
 * the request the server logged and the count text. likesTextEndings stores photos directly and
 * binds each row by hand to check the Russian count endings.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhotoLikes;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A person's photo feed (FeedActivity + UserFeedAdapter) opened from the profile grid, with likes. */
public class FeedActivityTest extends AppTest {

    /**
     * The tapped photo at position 1 starts with one like and none from this user, so the feed
     * opens at row 1 and a like lifts the count from 1 to 2.
     */
    @Test
    public void gridTapOpensFeedAtPhotoAndLikeReachesVk() {
        FeedActivity feed = openFeedFromGrid(1);
        assertEquals("Мария Иванова", feed.getSupportActionBar().getTitle());
        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.recycler_view_feed);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(1, ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());

        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Мария Иванова", text(row, R.id.userName));
        assertEquals("Понравилось 1 пользователю", text(row, R.id.likesText));
        ImageButton like = (ImageButton) row.findViewById(R.id.btnLike);
        like.performClick();
        // The icon switches to filled at once on the click, before VK has answered.
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        // Read before waiting: the Realm object is live, so the loop sees the change when the
        // answer is stored.
        UserPhotoLikes stored = photo(456239202).getLikes();
        idleUntil(() -> stored.getUserLikes() == 1);
        // The request carries type photo, the owner 2 and the photo id as item_id.
        assertTrue(vk.requests().toString().contains("likes.add?type=photo&owner_id=2&item_id=456239202"));
        assertEquals("Понравилось 2 пользователям", text(row, R.id.likesText));
        assertEquals(2, stored.getCount());
    }

    /**
     * Row 0 already has this user's like among 3, so the click unfills the icon, sends
     * likes.delete and drops the count to 2.
     */
    @Test
    public void unlikeSendsLikesDeleteAndOwnNameClosesFeed() {
        FeedActivity feed = openFeedFromGrid(0);
        RecyclerView rows = (RecyclerView) feed.findViewById(R.id.recycler_view_feed);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Понравилось 3 пользователям", text(row, R.id.likesText));
        ImageButton like = (ImageButton) row.findViewById(R.id.btnLike);
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(like.getDrawable()).getCreatedFromResId());
        UserPhotoLikes stored = photo(456239201).getLikes();
        idleUntil(() -> stored.getUserLikes() == 0);
        assertTrue(vk.requests().toString().contains("likes.delete?type=photo&owner_id=2&item_id=456239201"));
        assertEquals("Понравилось 2 пользователям", text(row, R.id.likesText));

        // The answered row is bound again from the stored state.
        idle(0);
        // Fetched again because the rebinding may have given position 0 a different view.
        row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Понравилось 2 пользователям", text(row, R.id.likesText));
        // Tapping the name in a row finishes the feed.
        row.findViewById(R.id.userName).performClick();
        assertTrue(feed.isFinishing());
    }

    /**
     * Counts 0, 1, 2, 11 and 21 cover each ending: 0 gives the first-like invitation, 1 and 21
     * take the singular form, while 2 and 11 take the plural, 11 being the exception to ending in
     * 1.
     */
    @Test
    public void likesTextEndings() {
        location(true, true);
        signIn(1);
        int[] counts = {0, 1, 2, 11, 21};
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        for (int i = 0; i < counts.length; i++) {
            UserPhoto p = realm.createObject(UserPhoto.class);
            // Ids 1 to 5, all owned by user 1, the user the feed is opened for.
            p.setId(i + 1);
            p.setOwnerId(1);
            // The .invalid domain never resolves, so no image loads; only the text is checked.
            p.setPhoto604("https://example.invalid/" + i + ".jpg");
            UserPhotoLikes likes = new UserPhotoLikes();
            likes.setCount(counts[i]);
            p.setLikes(likes);
        }
        realm.commitTransaction();
        Intent intent = new Intent(app(), FeedActivity.class).putExtra("userId", 1L);
        RecyclerView rows = (RecyclerView) Robolectric.buildActivity(FeedActivity.class, intent).setup().get()
                .findViewById(R.id.recycler_view_feed);
        String[] texts = {"Твой лайк может быть первым", "Понравилось 1 пользователю", "Понравилось 2 пользователям",
            "Понравилось 11 пользователям", "Понравилось 21 пользователю"};
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < counts.length; i++) {
            // Holders are made and bound by hand so every position is checked, even one that is
            // not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(texts[i], text(holder.itemView, R.id.likesText));
        }
    }

    /** Signed in as 1, opens Мария's profile, waits for photos.getAll and taps the grid photo at position. */
    private FeedActivity openFeedFromGrid(int position) {
        location(true, true);
        signIn(1);
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        // The stored name is what the feed's title and rows are expected to show.
        Person p = realm.createObject(Person.class);
        p.setUserId(2);
        p.setFirstName("Мария");
        p.setLastName("Иванова");
        realm.commitTransaction();
        Intent intent = new Intent(app(), ProfileMaterialActivity.class).putExtra("userId", 2L);
        ProfileMaterialActivity profile = Robolectric.buildActivity(ProfileMaterialActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.recyclerView);
        // The grid reaches three items only once photos.getAll has answered and the photos are
        // stored.
        idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_image).performClick();
        Intent feedIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feedIntent.getComponent().getClassName());
        // The -1 default would show a missing extra; the extra must equal the tapped position.
        assertEquals(position, feedIntent.getIntExtra("photoPosition", -1));
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, feedIntent).setup().get();
        // Runs posted work such as scrolling to the chosen photo before the checks.
        idle(0);
        return feed;
    }

    /**
     * The first stored UserPhoto with this id, or null if none.
     */
    private static UserPhoto photo(long id) {
        return Realm.getInstance(app()).where(UserPhoto.class).equalTo("id", id).findFirst();
    }
}
