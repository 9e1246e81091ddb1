/*
 * Shows a collapsing profile screen for one person whose id arrives in the USER_ID extra. onCreate
 * reads that Person from Realm, stamps its last-viewed time, and fills in the name, status, avatar
 * and backdrop. It also binds a three-column staggered grid to the UserPhoto rows already stored
 * for that owner. It then asks the VK photos.getAll method for the first 30 photos, writes them
 * into the same Realm and refreshes the grid, so stored photos show at once and fresh ones follow.
 * App bar offset callbacks fade the header block and the toolbar title in and out, and the Realm
 * opened in onCreate is closed in onDestroy.
 */
package eu.alvatia.citylife;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import eu.alvatia.citylife.adapters.UserPhotosAdapter;
import eu.alvatia.citylife.fragments.ProfileGridFragment;
import eu.alvatia.citylife.objects.getphotosall.GetPhotosAllResponse;
import eu.alvatia.citylife.objects.getphotosall.Item;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhotoLikes;
import eu.alvatia.citylife.utils.AvatarImageBehavior;
import eu.alvatia.citylife.utils.GridDividerDecoration;
import eu.alvatia.citylife.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class ProfileMaterialActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Intent extra key carrying the profile's user id as a long; onCreate falls back to 0 when the
     * extra is absent.
     */
    public static final String USER_ID = "userId";
    private static final String TAG = ProfileMaterialActivity.class.getSimpleName();

    /**
     * Length in milliseconds of every fade started by the offset handlers.
     */
    private static final int ALPHA_ANIMATIONS_DURATION      = 200;
    /**
     * Page count reported by ScreenSlidePagerAdapter.
     */
    private static final int NUM_PAGES                      = 4;

    /**
     * Opened in onCreate and closed and nulled in onDestroy; the photos callback checks it for
     * null before writing.
     */
    private Realm           realm;
    private Toolbar         toolbar;
    private TextView        profileTitle;
    private TextView        userNameTextView;
    private TextView        statusTextView;
    private LinearLayout    titleContainer;
    private AppBarLayout    appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private TabLayout       tabLayout;

    private FrameLayout frameParallax;
    private ViewPager pager;
    private SimpleDraweeView bigProfilePhoto;
    private SimpleDraweeView avatar;

    private UserPhotosAdapter userPhotosAdapter;

    /**
     * Last state each fade was driven to. The offset handlers start an animation only when the
     * scroll crosses a threshold and this flag disagrees, so repeated offset callbacks on the same
     * side do not restart the fade. The initial values match onCreate, which hides the toolbar
     * title at once while the header block stays shown.
     */
    private boolean isTheTitleVisible          = false;
    private boolean isTheTitleContainerVisible = true;

    /**
     * Collapse fractions (0 is fully expanded, 1 fully collapsed) at which the toolbar title
     * appears and the header details disappear; initParallaxValues also reuses them as parallax
     * multipliers.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR  = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS     = 0.3f;

    private long userId;


    private RecyclerView recyclerView;
    private TextView photosNotAvailableText;

    /**
     * Realm query result for this owner's photos, handed to UserPhotosAdapter and queried again
     * after each successful download.
     */
    private List<UserPhoto> userPhotos;
    private TextView emptyWall;

    private RelativeLayout avatarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        bindActivity();

        coordinatorLayout.setFitsSystemWindows(false);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout.addOnOffsetChangedListener(this);
        // A zero-length fade with fill-after makes the toolbar title transparent from the start,
        // in line with isTheTitleVisible being false.
        startAlphaAnimation(profileTitle, 0, View.INVISIBLE);
        initParallaxValues();

        // Must run before the Person and UserPhoto queries below.
        realm = Realm.getInstance(getApplicationContext());

        // The same id selects the Person, the stored photos, the network request, the own-profile
        // menu check and the avatar link.
        userId = getIntent().getLongExtra(USER_ID, 0);
        Log.d("ProfileMaterialActivity", "userId: " + userId);
        Person person = realm.where(Person.class).equalTo("userId", userId).findFirst();

        // Update last viewed time for person
        realm.beginTransaction();
        // Realm only accepts changes to managed objects inside a transaction, hence the
        // begin/commit pair around this write.
        person.setLastViewed(System.currentTimeMillis());
        realm.commitTransaction();

        String name = person.getFirstName() + " " + person.getLastName();
        // The group/page has both first and last names equal to null
        if (person.getFirstName() == null && person.getLastName() == null) {
            profileTitle.setText("Группа/Паблик");
            userNameTextView.setText("Группа/Паблик");
        } else {
            profileTitle.setText(name);
            userNameTextView.setText(name);
        }

        loadAvatar(person);
        loadBackdrop(person);

        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // Local rows are shown first; getUserPhotosAll later adds or updates rows for the same
        // owner.
        userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", userId).findAll();
        userPhotosAdapter = new UserPhotosAdapter(this, userPhotos);
        recyclerView.setAdapter(userPhotosAdapter);

        // Below initialize userStatus text view.
        // If user has no status but has a birthdate and a year, show his age, city
        // to user status field
        // Otherwise, if user has no status, but has birthdate and a city, he got zodiac
        // sign for his birthdate and city is shown to user status field
        // Otherwise if user has neither an actual age or status set, but a birth date set, only a
        // zodiac sign is shown
        // In case user has a status, show it w/o changes
        String bDate = person.getBdate();
        // Worked case: with no status and a birth date that includes a year, such as day 5, month
        // 3, year 1990, the text is the city and a comma when a city is set, then the age Utils
        // computes from those three parts, then a fixed suffix. When there is neither a status nor
        // a birth date, the last branch passes the null status to setText.
        if (person.getStatus() == null && bDate != null && Utils.hasYear(bDate)) {
            Utils.BirthDate birthDate = new Utils.BirthDate(bDate);
            int age = Utils.getPersonAge(birthDate.getBirthdayDay(), birthDate.getBirthdayMonth(), birthDate.getBirthdayYear());
            statusTextView.setText((person.getCity() != null ? person.getCity() + ", " : "") + String.valueOf(age) + " лет");
        } else if (person.getStatus() == null && bDate != null && person.getCity() != null) {
            Utils.BirthDate birthDate = new Utils.BirthDate(bDate);
            String horoscopeSign = Utils.getHoroscopeSignForDate(birthDate.getBirthdayDay(),
                                                                 birthDate.getBirthdayMonth());
            statusTextView.setText(person.getCity() + ", " + "Знак зодиака: " + horoscopeSign);
        } else if (person.getStatus() == null && bDate != null && person.getCity() == null) {
            Utils.BirthDate birthDate = new Utils.BirthDate(bDate);
            String horoscopeSign = Utils.getHoroscopeSignForDate(birthDate.getBirthdayDay(),
                    birthDate.getBirthdayMonth());
            statusTextView.setText("Знак зодиака: " + horoscopeSign);
        } else {
            statusTextView.setText(person.getStatus());
        }

        // Loads one page of 30 photos starting at offset 0; no further pages are requested here.
        getUserPhotosAll(userId, 0, 30);

        setupClickListeners();
    }

    /**
     * Up closes the screen. Settings is started for a result under request code 1212, which
     * onActivityResult watches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // KITKAT_WATCH is API 20, so finishAfterTransition with its exit transition runs
                // on API 21 and newer, and plain finish runs below that.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                res = true;
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 1212);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Decodes the photoMaxOrig URL into the collapsing backdrop, resized to the screen width by
     * half that width; for a 1080 px wide screen Fresco is asked for 1080 by 540. Passing the old
     * controller lets Fresco reuse it instead of building a fresh one. Without a URL the backdrop
     * is left as laid out and only a log line is written.
     */
    private void loadBackdrop(Person person) {
        int screenSize = Utils.getScreenWidth(this);
        if (person.getPhotoMaxOrig() != null && !person.getPhotoMaxOrig().isEmpty()) {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(person.getPhotoMaxOrig()))
                    .setResizeOptions(new ResizeOptions(screenSize, screenSize/2))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(bigProfilePhoto.getController())
                    .setImageRequest(request)
                    .build();
            bigProfilePhoto.setController(controller);
        } else {
            Log.d("ProfileMaterialActivity", "person.getPhotoMaxOrig() is empty or null");
        }
    }

    /**
     * Sets the avatar from the person's photo100 URL; a null URL leaves the view unchanged.
     */
    private void loadAvatar(Person person) {
        String avatarUrl = person.getPhoto100();
        if (avatarUrl != null) {
            avatar.setImageURI(Uri.parse(avatarUrl));
        }
    }

    /**
     * Compares the signed-in account's id, held as a string in the VK token, with this profile's
     * id. The viewer's own profile gets the profile_actions_own menu, and every other profile gets
     * profile_actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!VKAccessToken.currentToken().userId.equals(String.valueOf(userId))) {
            getMenuInflater().inflate(R.menu.profile_actions, menu);
        } else {
            getMenuInflater().inflate(R.menu.profile_actions_own, menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate. Every getInstance needs a matching close.
        // A photos.getAll answer arriving later finds no realm and is dropped.
        realm.close();
        realm = null;
    }

    /**
     * Looks up every view field from activity_profile and then attaches AvatarImageBehavior to the
     * avatar container. It must run after setContentView and before any code that uses those
     * fields.
     */
    private void bindActivity() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profileTitle = (TextView) findViewById(R.id.profile_title);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        titleContainer = (LinearLayout) findViewById(R.id.linearlayout_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        frameParallax = (FrameLayout) findViewById(R.id.framelayout_title);
        pager = (ViewPager) findViewById(R.id.viewpager);
        bigProfilePhoto = (SimpleDraweeView) findViewById(R.id.backdrop);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatarLayout);
        photosNotAvailableText = (TextView) findViewById(R.id.photosNotAvailableText);

        // Below API 21 the behavior is set from a Runnable posted 100 ms later on the main thread,
        // so it runs after onCreate has finished rather than during it. From API 21 it is set at
        // once.
        if (Build.VERSION.SDK_INT < 21) {
            // Pre-Lollipop: set the avatar behavior after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAvatarBehavior();
                }
            }, 100);
        } else {
            setAvatarBehavior();
        }
    }

    /**
     * AppBarLayout reports an offset of 0 when expanded and down to minus the total scroll range
     * when collapsed, so the ratio runs from 0 to 1. Example: with a range of 400 px, an offset of
     * -120 gives 0.3, which hides the header details, and an offset of -360 gives 0.9, which shows
     * the toolbar title.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / maxScroll;
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Makes the backdrop scroll at 0.9 of the collapse speed and the title frame at 0.3, reusing
     * the fade thresholds as multipliers. The changed params are set back on each view.
     */
    private void initParallaxValues() {
        CollapsingToolbarLayout.LayoutParams backdropLp =
                (CollapsingToolbarLayout.LayoutParams) bigProfilePhoto.getLayoutParams();

        CollapsingToolbarLayout.LayoutParams titleFrameLp =
                (CollapsingToolbarLayout.LayoutParams) frameParallax.getLayoutParams();

        backdropLp.setParallaxMultiplier(PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR);
        titleFrameLp.setParallaxMultiplier(PERCENTAGE_TO_HIDE_TITLE_DETAILS);

        bigProfilePhoto.setLayoutParams(backdropLp);
        frameParallax.setLayoutParams(titleFrameLp);
    }

    /**
     * Fades the toolbar title in once the collapse reaches 0.9 and out again below that; the flag
     * check means only threshold crossings start a fade.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!isTheTitleVisible) {
                startAlphaAnimation(profileTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                isTheTitleVisible = true;
            }
        } else {
            if (isTheTitleVisible) {
                startAlphaAnimation(profileTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                isTheTitleVisible = false;
            }
        }
    }

    /**
     * Mirror of the title handler for the header block: at 0.3 collapse or more it fades out, and
     * below 0.3 it fades back in.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (isTheTitleContainerVisible) {
                startAlphaAnimation(titleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                isTheTitleContainerVisible = false;
            }
        } else {
            if (!isTheTitleContainerVisible) {
                startAlphaAnimation(titleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                isTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades a view between fully transparent and fully opaque. The visibility argument only picks
     * the direction; the view's own visibility property is never changed. Fill-after keeps the end
     * alpha, so the view stays hidden or shown after the animation, and a duration of 0 applies
     * the end state at once.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Page adapter that returns a new ProfileGridFragment for the same userId at every position,
     * so all NUM_PAGES pages are built alike. FragmentStatePagerAdapter destroys off-screen
     * fragments and keeps only their saved state.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ProfileGridFragment.newInstance(userId);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Requests photos.getAll for ownerId with extended output, the given offset and count, and
     * photo_sizes and skip_hidden both set to 0. On success the JSON is parsed with Gson, each
     * item becomes a UserPhoto with a UserPhotoLikes child, and the batch is written in one
     * transaction.
     */
    public void getUserPhotosAll(final long ownerId, int offset, int count) {

        VKRequest request = new VKRequest("photos.getAll",
                VKParameters.from(VKApiConst.OWNER_ID, ownerId, VKApiConst.EXTENDED, (short) 1, VKApiConst.OFFSET, offset,
                        VKApiConst.COUNT, count, "photo_sizes", (short) 0, "skip_hidden", (short) 0));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.i("getUserPhotosAll", response.responseString);
                if (realm == null) return;
                // Without this strategy Gson would also handle the fields that RealmObject itself
                // declares; it skips just those and keeps every field of the model classes.
                Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();

                Log.d("getUserPhotosAll", response.responseString);
                GetPhotosAllResponse getPhotosAllResponse = gson.fromJson(response.responseString,
                        GetPhotosAllResponse.class);
                // A count of 0 shows the unavailable message and leaves Realm untouched.
                if (getPhotosAllResponse.getResponse().getCount() != 0) {
                    List<Item> photos = getPhotosAllResponse.getResponse().getItems();
                    // Collects unmanaged UserPhoto objects so the whole batch goes into Realm in
                    // one call.
                    RealmList<UserPhoto> photosRealmList = new RealmList<> ();
                    realm.beginTransaction();
                    for (Item item : photos) {
                        UserPhoto p = new UserPhoto();
                        p.setText(item.getText());
                        p.setDate(item.getDate());
                        p.setAlbumId(item.getAlbumId());
                        p.setHeight(item.getHeight());
                        p.setId(item.getId());
                        p.setOwnerId(item.getOwnerId());
                        p.setPhoto1280(item.getPhoto1280());
                        p.setPhoto130(item.getPhoto130());
                        p.setPhoto75(item.getPhoto75());
                        p.setPhoto2560(item.getPhoto2560());
                        p.setPhoto604(item.getPhoto604());
                        p.setPhoto807(item.getPhoto807());
                        p.setHeight(item.getHeight());
                        p.setWidth(item.getWidth());
                        p.setPostId(item.getPostId());

                        UserPhotoLikes userPhotoLikesObject = new UserPhotoLikes();
                        userPhotoLikesObject.setCount(item.getLikes().getCount());
                        userPhotoLikesObject.setUserLikes(item.getLikes().getUserLikes());
                        p.setLikes(userPhotoLikesObject);
                        photosRealmList.add(p);
                    }

                    Log.d("getUserPhotosAll", "number of photos: " + photosRealmList.size());

                    // Rows whose primary key already exists are overwritten with the fresh values,
                    // so repeated loads do not add duplicates.
                    realm.copyToRealmOrUpdate(photosRealmList);
                    realm.commitTransaction();

                    // Queries again and notifies the adapter so the grid reflects the rows just
                    // written.
                    userPhotos = realm.where(UserPhoto.class).equalTo("ownerId", ownerId).findAll();
                    userPhotosAdapter.notifyDataSetChanged();
                }
                else {
                    photosNotAvailableText.setText("Фотографии этого пользователя недоступны");
                    photosNotAvailableText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VKError error) {
                // The grid keeps showing whatever rows were already stored; only the message view
                // changes.
                Log.e("getUserPhotosAll onErr", error.toString());
                photosNotAvailableText.setText("Соединение недоступно, попробуйте позже");
                photosNotAvailableText.setVisibility(View.VISIBLE);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.e("getUserPhotosAll failed", "attempt number: " + attemptNumber + "total attempts: " + totalAttempts);
            }
        });
    }

    /**
     * Tapping the avatar opens the person's VK web page through an ACTION_VIEW intent built from
     * userId and passed to Utils.startActivity.
     */
    public void setupClickListeners() {
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/id" + userId));
                Utils.startActivity(ProfileMaterialActivity.this, vkIntent);
            }
        });
    }

    /**
     * Replaces the avatar container's CoordinatorLayout behavior with AvatarImageBehavior and sets
     * the changed params back on the view.
     */
    private void setAvatarBehavior() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) avatarLayout.getLayoutParams();
        params.setBehavior(new AvatarImageBehavior(this, null));
        avatarLayout.setLayoutParams(params);
    }

    /**
     * Finishes this profile as well when SettingsActivity, started with request code 1212, returns
     * result code 10; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1212 && resultCode == 10) {
            finish();
        }
    }
}
