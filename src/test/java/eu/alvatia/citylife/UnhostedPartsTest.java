/*
 * Uses adapters, fragments and the API service the way a caller would, without any app screen
 * around them. One Realm instance is opened when each test object is built, and every helper reads
 * or writes through it; store() copies unmanaged objects into it inside one transaction. Fragments
 * are added to android.R.id.content of a bare FragmentActivity, and pending transactions run
 * before idle(0), so their views exist when read. Asynchronous results are awaited with idleUntil
 * on Realm counts or on log entries.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.vk.sdk.VKAccessToken;

import eu.alvatia.citylife.adapters.UserFeedAdapter;
import eu.alvatia.citylife.adapters.WallAdapter;
import eu.alvatia.citylife.fragments.FeedFragment;
import eu.alvatia.citylife.fragments.ProfileGridFragment;
import eu.alvatia.citylife.fragments.RecyclerViewFragment;
import eu.alvatia.citylife.fragments.RxWorkerFragment;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.getwall.realm.Attachment;
import eu.alvatia.citylife.objects.getwall.realm.Audio;
import eu.alvatia.citylife.objects.getwall.realm.Likes;
import eu.alvatia.citylife.objects.getwall.realm.Photo;
import eu.alvatia.citylife.objects.getwall.realm.Post;

import io.realm.Realm;
import io.realm.RealmObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts no screen hosts yet, each used as a caller would use it. */
public class UnhostedPartsTest extends AppTest {
    /**
     * Base for every image URL the helpers set; each URL is this base followed by an id.
     */
    private static final String URL = "https://example.invalid/";
    /**
     * JUnit builds one test object per test method, so each test gets its own instance; the
     * late-answer test closes it on purpose.
     */
    private final Realm realm = Realm.getInstance(app());

    /**
     * Five posts in order: the owner's own post, liked, with two photos and an audio track; a
     * repost from id 3; one photo; audio then a photo; and no attachments.
     */
    @Test
    public void wallShowsOwnPostsAndEmptyReposts() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Person maria = person(2, "Мария", "Иванова", "12.5.1990");
        // Post dates are in seconds; using now makes the time text start with сегодня в.
        long now = System.currentTimeMillis() / 1000;
        store(post(2, 2, now, "Привет", maria, 1, photo(1), photo(2), audio()),
                post(2, 3, now, "Репост", maria, 0), post(2, 2, now, "Одна", maria, 0, photo(3)),
                post(2, 2, now, "Песня", maria, 0, audio(), photo(4)), post(2, 2, now, "Без вложений", maria, 0));
        RecyclerView wall = new RecyclerView(a);
        wall.setLayoutManager(new LinearLayoutManager(a));
        wall.setAdapter(new WallAdapter(a, realm.allObjects(Post.class)));
        a.setContentView(wall);
        idle(0);

        View own = row(wall, 0);
        assertEquals("Мария Иванова", text(own, R.id.userNameTextView));
        assertTrue(text(own, R.id.timeTextView).startsWith("сегодня в "));
        assertEquals("Привет", text(own, R.id.postText));
        // userLikes 1 gives the filled heart icon, and 0 gives the border icon.
        assertEquals(R.drawable.ic_favorite_black_24dp, likeIcon(own));
        RecyclerView grid = (RecyclerView) own.findViewById(R.id.photoRecyclerView);
        // Two photos are laid out in a two-span staggered grid.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        RecyclerView audios = (RecyclerView) own.findViewById(R.id.audioRecyclerView);
        assertEquals("Кино - Группа крови", text(audios.getChildAt(0), R.id.trackTextView));

        // The repost row's layout has no name view.
        assertNull(row(wall, 1).findViewById(R.id.userNameTextView));

        View single = row(wall, 2);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, likeIcon(single));
        RecyclerView big = (RecyclerView) single.findViewById(R.id.photoRecyclerView);
        // A single photo uses a linear list, which is taller than the two-photo grid.
        assertTrue(big.getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(big.getLayoutParams().height > grid.getLayoutParams().height);

        own.findViewById(R.id.userNameTextView).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileMaterialActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2L, profile.getLongExtra("userId", 0));

        // Zoom starts at the first photo, past an audio attachment.
        WallAdapter adapter = (WallAdapter) wall.getAdapter();
        // Position 3 is the post with audio and then photo 4, and index 0 picks its first photo,
        // so the audio attachment is skipped and the zoom id is 4.
        adapter.startZoomActivity((ImageView) own.findViewById(R.id.likeButton), 3, 0);
        assertEquals(4L, shadowOf(a).getNextStartedActivity().getLongExtra("id", 0));

        // A row that showed tracks, bound to a post without attachments, shows none.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(wall, 1);
        // A holder of view type 1 is bound to post 0, which has a track, and then to post 4, which
        // has no attachments; rebinding must hide the audio list that was left filled.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 4);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.audioRecyclerView).getVisibility());
    }

    @Test
    public void columnCountRule() {
        // Traces the rule pair by pair: 1→1, 2→2, 3→3, 4→2, 5→4, 6→3, 10→4.
        int[] counts = {1, 2, 3, 4, 5, 6, 10}, columns = {1, 2, 3, 2, 4, 3, 4};
        for (int i = 0; i < counts.length; i++) {
            assertEquals("photos " + counts[i], columns[i], WallAdapter.getColumnCount(counts[i]));
        }
    }

    /**
     * RecyclerViewFragment for user 1 requests 13 photos, stores one with ownerId 1, and lists two
     * items, the first being a header with the name and bdate.
     */
    @Test
    public void personPageShowsHeaderAndFetchesPhotos() {
        store(person(2, "Мария", "Иванова", "12.5.1990"), person(1, "Андрей", "Соколов", "14.2.1987"));
        RecyclerView list = (RecyclerView) show(RecyclerViewFragment.newInstance(1));
        idleUntil(() -> photosOf(1) == 1);
        assertTrue(requested("photos.getAll?owner_id=1&extended=1&offset=0&count=13&"));
        // Runs the work posted after the photos are stored, so the adapter's count includes the
        // photo.
        idle(0);
        assertEquals(2, list.getAdapter().getItemCount());
        View header = row(list, 0);
        assertEquals("Андрей Соколов", text(header, R.id.personTextView));
        assertEquals("14.2.1987", text(header, R.id.smallTextView));
    }

    /**
     * For both fragment types, the host goes through pause, stop and destroy while the answers are
     * held; each late answer must add one getUserPhotosAll log entry, two in all.
     */
    @Test
    public void photosArrivingAfterTheFragmentIsGoneAreDropped() {
        store(person(1, "Андрей", "Соколов", "14.2.1987"));
        vk.hold();
        for (Fragment f : new Fragment[]{ProfileGridFragment.newInstance(1), RecyclerViewFragment.newInstance(0)}) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
            host.get().getSupportFragmentManager().executePendingTransactions();
            host.pause().stop().destroy();
        }
        // The last open instance: the realm is closed when the answers arrive.
        realm.close();
        vk.release();
        idleUntil(() -> ShadowLog.getLogsForTag("getUserPhotosAll").size() == 2);
    }

    @Test
    public void profileGridFetchesAndShowsPhotos() {
        // The grid asks for 30 photos of user 2 and shows three children once they are stored.
        RecyclerView grid = (RecyclerView) show(ProfileGridFragment.newInstance(2));
        idleUntil(() -> grid.getChildCount() == 3);
        assertTrue(requested("photos.getAll?owner_id=2&extended=1&offset=0&count=30&"));
        assertEquals(3, photosOf(2));
    }

    /**
     * Adds photo 7 owned by user 6, runs the search, removes person 6 from Realm, then calls
     * sortPhotosByUserId directly.
     */
    @Test
    public void sortLinksPhotosToPeopleAndRefreshesFeed() {
        vk.addPhoto("{\"id\":7,\"owner_id\":6,\"lat\":59.929,\"long\":30.412,\"date\":1463000000,"
                + "\"photo_75\":\"" + URL + "7\",\"photo_130\":\"" + URL + "7\",\"photo_604\":\"" + URL + "7\"}");
        MainActivity activity = signInAndSearch();
        List<Person> kept = new ArrayList<>(realm.allObjects(Person.class));
        kept.removeIf(p -> p.getUserId() == 6);
        realm.beginTransaction();
        realm.clear(Person.class);
        realm.copyToRealmOrUpdate(kept);
        realm.commitTransaction();
        RecyclerView feed = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) feed = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        RecyclerView.Adapter before = feed.getAdapter();

        ((RxWorkerFragment) activity.getSupportFragmentManager().findFragmentByTag("rxWorkerFragment")).sortPhotosByUserId();

        // After the sort, user 2 holds three photos, one Person 6 exists again holding photo 7,
        // and the feed has a new adapter.
        assertEquals(3, people(2).get(0).getUserPhotos().size());
        assertEquals(1, people(6).size());
        assertEquals(7, people(6).get(0).getUserPhotos().get(0).getId());
        assertNotSame(before, feed.getAdapter());
    }

    @Test
    public void accountPermissionsReachVk() {
        location(true, true);
        signIn(1);
        // The adapter is built with an empty list and the test's Realm; only its permission check
        // is used.
        new UserFeedAdapter(main.get(), new ArrayList<>(), realm, 1).checkAccountPermissions();
        idleUntil(() -> logged("getAppPermissions", "{\"response\":"));
        // The request carries user_id=5081 while user 1 is signed in.
        assertTrue(requested("account.getAppPermissions?user_id=5081&"));
    }

    /**
     * likesAdd logs the like count and 200, and sends the current access token with v=5.37 in a
     * fixed parameter order.
     */
    @Test
    public void likesAddPostsToVk() {
        location(true, true);
        signIn(1);
        new VKApiService(app()).likesAdd("photo", 2, 456239202);
        idleUntil(() -> logged("Rx likesAdd", "likes: 2"));
        assertTrue(logged("Rx likesAdd", "200"));
        assertTrue(vk.requests().contains("likes.add?type=photo&owner_id=2&item_id=456239202&access_token="
                + VKAccessToken.currentToken().accessToken + "&v=5.37"));

        // VK's error object for an unknown photo has no "response" to read the count from.
        new VKApiService(app()).likesAdd("photo", 2, 1);
        // Waits for the second 200 entry, then checks that no error-level entry was logged for the
        // answer with no count.
        idleUntil(() -> ShadowLog.getLogsForTag("Rx likesAdd").stream().filter(l -> l.msg.equals("200")).count() == 2);
        assertTrue(ShadowLog.getLogsForTag("Rx likesAdd").stream().noneMatch(l -> l.type == Log.ERROR));
    }

    @Test
    public void apiServiceSearchesPhotosAndReadsWall() {
        // Calls the API interface directly and blocks on the first emission; 11 equals the number
        // of in-radius photos the nearby tests expect.
        VKApiService.API api = new VKApiService(app()).api;
        assertEquals(11, api.photosSearch(LAT, LON, 300, 2000, VKApiService.API.VERSION, "t")
                .toBlocking().first().getResponse().getCount());
        api.wallGet(2, "owner", 0, 10, VKApiService.API.VERSION, "t").toBlocking().first();
        // Query order is owner_id, filter, offset, count, v and access_token, with the token
        // passed last.
        assertTrue(vk.requests().contains("wall.get?owner_id=2&filter=owner&offset=0&count=10&v=5.37&access_token=t"));
    }

    private View show(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        idle(0);
        // Returns the fragment's root view, which the tests cast to RecyclerView.
        return f.getView();
    }

    private void store(RealmObject... objects) {
        realm.beginTransaction();
        // All objects are copied in one transaction; Realm updates an existing row with the same
        // primary key instead of adding another.
        realm.copyToRealmOrUpdate(Arrays.asList(objects));
        realm.commitTransaction();
    }

    private List<Person> people(long userId) {
        return realm.where(Person.class).equalTo("userId", userId).findAll();
    }

    private int photosOf(long ownerId) {
        return realm.where(UserPhoto.class).equalTo("ownerId", ownerId).findAll().size();
    }

    private boolean requested(String prefix) {
        return vk.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so row()
        // throws for off-screen positions.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int likeIcon(View row) {
        // getCreatedFromResId gives the resource the button's drawable came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) row.findViewById(R.id.likeButton)).getDrawable()).getCreatedFromResId();
    }

    private static Person person(long id, String first, String last, String bdate) {
        // Unmanaged Person whose three photo URLs are all the base plus the id.
        Person p = new Person();
        p.setUserId(id);
        p.setFirstName(first);
        p.setLastName(last);
        p.setBdate(bdate);
        p.setPhoto50(URL + id);
        p.setPhoto100(URL + id);
        p.setPhotoMaxOrig(URL + id);
        return p;
    }

    /**
     * liked is stored as a short in userLikes; attachments keep the given order, which the zoom
     * index depends on.
     */
    private static Post post(long owner, long from, long date, String text, Person person, int liked, Attachment... attachments) {
        Post p = new Post();
        p.setOwnerId(owner);
        p.setFromId(from);
        p.setDate(date);
        p.setText(text);
        p.setPerson(person);
        p.setLikes(new Likes());
        p.getLikes().setUserLikes((short) liked);
        p.getAttachments().addAll(Arrays.asList(attachments));
        return p;
    }

    private static Attachment photo(long id) {
        // Photo attachment owned by user 2 with only the 604 and 807 sizes set.
        Photo p = new Photo();
        p.setId(id);
        p.setOwnerId(2);
        p.setPhoto604(URL + id);
        p.setPhoto807(URL + id);
        Attachment a = new Attachment();
        a.setType("photo");
        a.setPhoto(p);
        return a;
    }

    private static Attachment audio() {
        // Audio attachment whose artist and title make the track line checked in the wall test.
        Audio audio = new Audio();
        audio.setArtist("Кино");
        audio.setTitle("Группа крови");
        Attachment a = new Attachment();
        a.setType("audio");
        a.setAudio(audio);
        return a;
    }
}
