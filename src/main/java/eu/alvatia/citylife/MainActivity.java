/*
 * Runs the app's main screen: a two-page pager holding a map fragment and a feed fragment, a
 * navigation drawer with the viewer's profile and recently viewed people, a toolbar avatar, and a
 * floating button that opens a filter overlay. Location use is gated in order: a runtime
 * permission request, then a check that a location provider is on, then a lookup by a headless
 * RxWorkerFragment. That fragment reports back through the listener methods here, which refresh
 * the pager fragments or offer a retry snackbar. A VK login result received in onActivityResult
 * stores the viewer's id and email, fetches the profile into shared preferences and a Realm Person
 * record, and starts the same lookup. One Realm instance, opened in onCreate and closed in
 * onDestroy, backs every query here.
 */
package eu.alvatia.citylife;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import eu.alvatia.citylife.adapters.NavigationViewAdapter;
import eu.alvatia.citylife.fragments.CityMapFragment;
import eu.alvatia.citylife.fragments.FeedFragment;
import eu.alvatia.citylife.fragments.FilterCriteriaFragment;
import eu.alvatia.citylife.fragments.LoginFragment;
import eu.alvatia.citylife.fragments.RxWorkerFragment;
import eu.alvatia.citylife.objects.getusers.GetUsersResponse;
import eu.alvatia.citylife.objects.getusers.Response;
import eu.alvatia.citylife.utils.MainFragmentPagerAdapter;
import eu.alvatia.citylife.utils.Utils;
import eu.alvatia.citylife.utils.WrappingLinearLayoutManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

// Main app activity view
public class MainActivity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener,
        RxWorkerFragment.OnFragmentInteractionListener, FilterCriteriaFragment.OnFragmentInteractionListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    // For identifying results from the location services settings screen
    private static final int LOCATION_SETTINGS_ACTIVITY = 1515;
    /**
     * Tag under which createRxWorkerFragment adds the worker fragment and under which getLocation
     * finds it again, so both must use this same value.
     */
    private static final String RX_WORKER_FRAGMENT_TAG = "rxWorkerFragment";
    /**
     * Name of the back-stack entry pushed when the filter overlay opens; onBackPressed or
     * onFragmentInteraction later pops it.
     */
    private static final String FILTER_CRITERIA_FRAGMENT_TAG = "filterCriteriaFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView userNameHeader;
    private TextView userEmailHeader;
    private ImageView userPhotoHeader;
    private ActionBarDrawerToggle drawerToggle;
    private CircleTransform transformation = new CircleTransform();

    private NavigationViewAdapter navigationViewAdapter;
    private RecyclerView navigationRecyclerView;
    /**
     * Replaced by getRecentPeople each time the drawer opens, then handed to a new adapter.
     */
    private List<Person> recentPeople;

    /**
     * Holds the viewer's userId, email, names, city, country and photo URLs; written after login
     * and profile fetch, and read by the drawer header, the toolbar and the crash-report user
     * fields.
     */
    private SharedPreferences settings;
    private SimpleDraweeView avatar;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton settingsButton;
    private FloatingActionButton fab;
    /**
     * Set by addLoginFragment; onResume removes the fragment it points to, whether or not the user
     * is logged in.
     */
    private LoginFragment loginFragment;

    /**
     * Holds the indefinite snackbar shown by getLocation so the location callbacks can dismiss it;
     * the retry snackbars those callbacks show are local and are not stored here.
     */
    private Snackbar snackbar;
    private TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private RxPermissions rxPermissions;
    private FragmentManager fm;
    /**
     * The activity itself; checkIfServicesAvailable uses it to get the LocationManager.
     */
    private Context context;

    private List<Target> targets = new ArrayList<>();
    /**
     * Pager fragment tags in page order, index 0 for the map and index 1 for the feed, filled by
     * setupViewPager and read by onRealmRefresh.
     */
    private List<String> fragmentTags = new LinkedList<>();
    /**
     * Every Person query and write in this class goes through this one instance.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log remote crashes from Mint
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        context = this;
        // Inflate the layout
        setContentView(R.layout.activity_main);
        // Initiate FragmentManager
        fm = getSupportFragmentManager();
        // Bind view objects to fields
        bindActivity();
        // Initialize and fill the ViewPager and TabHost
        setupViewPager(viewPager);
        // The tabs take their labels from the pager adapter, so setupViewPager must have set the
        // adapter first.
        tabLayout.setupWithViewPager(viewPager);
        // Add RxWorkerFragment without any interface to get rid of its lifecycle
        createRxWorkerFragment();
        // Ask for location permission
        Handler h = new Handler();
        // The permission flow starts half a second after onCreate rather than inline;
        // allowLocation then leads to the services check and the lookup.
        h.postDelayed(this::allowLocation, 500);
        // Set title to toolbar
        toolbar.setTitle("City Life");
        // Set toolbar
        setSupportActionBar(toolbar);

        // Opened before initDrawer, because its getRecentPeople call queries this instance.
        realm = Realm.getInstance(this);

        // Set Home as toolbar button
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        // Set the action for the avatar button
        avatar.setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfileMaterialActivity.class);
            // Opens the viewer's own profile with the id stored at login; before any login the
            // default 0 is sent.
            intent.putExtra("userId", settings.getLong("userId", 0));
            Utils.startActivity(this, intent);
        });

        // Set the action for the settings button
        settingsButton.setOnClickListener((button) -> {
            Answers.getInstance().logCustom(new CustomEvent("Settings button clicked in MainActivity"));
            Intent intent = new Intent(this, SettingsActivity.class);
            // Request code 1212 is matched in onActivityResult, where result code 10 closes an
            // open drawer.
            startActivityForResult(intent, 1212);
        });

        // Get preferences for the app
        settings = getSharedPreferences("com.alvatia.citylife", 0);

        // Set the action for the name fName in the drawer
        userNameHeader.setOnClickListener(v -> {
            Answers.getInstance().logCustom(new CustomEvent("User name clicked in Navigation Drawer"));
            Intent intent = new Intent(this, ProfileMaterialActivity.class);
            intent.putExtra("userId", settings.getLong("userId", 0));
            Utils.startActivity(this, intent);
        });

        // Set the action for the avatar in the drawer
        userPhotoHeader.setOnClickListener(v -> {
            Answers.getInstance().logCustom(new CustomEvent("User avatar clicked in Navigation Drawer"));
            Intent intent = new Intent(this, ProfileMaterialActivity.class);
            intent.putExtra("userId", settings.getLong("userId", 0));
            Utils.startActivity(this, intent);
        });

        // Reveal the filter criteria from the FAB's centre
        fab.setOnClickListener(v -> toggleFilterCriteria(v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f));

        // Initiate Drawer
        initDrawer();

    }

    /**
     * Must run right after setContentView and before any other step in onCreate touches these view
     * fields.
     */
    private void bindActivity() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        userNameHeader = (TextView) findViewById(R.id.userNameDrawerHeader);
        userEmailHeader = (TextView) findViewById(R.id.emailDrawerHeader);
        userPhotoHeader = (ImageView) findViewById(R.id.userPhotoDrawerHeader);
        settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        navigationRecyclerView = (RecyclerView) findViewById(R.id.navigation_drawer_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        avatar = (SimpleDraweeView) findViewById(R.id.avatar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    /**
     * Wires the toolbar's menu button to the drawer. Each time the drawer finishes opening, the
     * header is refilled from preferences and the recent people are queried again, with a new
     * adapter replacing the old one so the list includes anyone viewed since it was last built.
     */
    private void initDrawer() {
        // Underlying hamburger button
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Set info to drawer' RecyclerView header
                setCurrentUserInfo();
                // Set or update the list of recent people
                getRecentPeople();
                // Refresh the list of current viewer's recently viewed people (the new query's results)
                navigationViewAdapter = new NavigationViewAdapter(MainActivity.this, recentPeople);
                navigationRecyclerView.setAdapter(navigationViewAdapter);
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // Configure RecyclerView
        navigationRecyclerView.setLayoutManager(new WrappingLinearLayoutManager(this));

        // Get the list of recently viewed people
        getRecentPeople();

        // Viewer's recents
        navigationViewAdapter = new NavigationViewAdapter(this, recentPeople);
        // Set the adapter for the RecyclerView
        navigationRecyclerView.setAdapter(navigationViewAdapter);
        // Configure RecyclerView
        navigationRecyclerView.setNestedScrollingEnabled(false);
        // The list length changes between queries, so the view does not assume a fixed size.
        navigationRecyclerView.setHasFixedSize(false);
    }

    /**
     * Pages are registered map first and feed second; onRealmRefresh relies on that order when it
     * reads fragmentTags by index.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainFragmentPagerAdapter fragmentPagerAdapter = new MainFragmentPagerAdapter(fm);
        fragmentPagerAdapter.addFragment(new CityMapFragment(), "Карта");
        fragmentPagerAdapter.addFragment(new FeedFragment(), "Лента");
        // We always keep all TabHost's fragments in memory
        viewPager.setOffscreenPageLimit(2);
        // With two pages, an offscreen limit of 2 keeps both fragments alive, so onRealmRefresh
        // can find either by tag even when it is not on screen.
        viewPager.setAdapter(fragmentPagerAdapter);

        // One tag per pager position, built from the pager's view id and the index.
        for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
            this.fragmentTags.add(Utils.makeFragmentName(viewPager.getId(), i));
        }

    }

    /**
     * Three independent checks run on every result: the settings screen, the location settings
     * screen and the VK login. Each is tested on its own, so a result can match more than one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Close the drawer when SettingsActivity returns with result code 10
        if (requestCode == 1212 && resultCode == 10 && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }

        // Coming back from the location settings repeats the provider check, so the dialog
        // reappears until a provider is on or the user cancels.
        if (requestCode == LOCATION_SETTINGS_ACTIVITY) {
            Answers.getInstance().logCustom(new CustomEvent("User came back to app from location services settings"));
            checkIfServicesAvailable();
        }

        // VKSdk.onActivityResult returns false when the result is not a VK login, and only then
        // does the superclass handle it.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken res) {
                        // Log loging event with Fabric Answers logic
                        Answers.getInstance().logCustom(new CustomEvent("LogIn")
                                .putCustomAttribute("UserId", VKAccessToken.currentToken().userId)
                                .putCustomAttribute("Status", "Success"));

                        // The token's email and user id are saved before the profile fetch and
                        // location lookup that read them.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("email", res.email);
                        // The VK user id comes as text and is stored as a long; text that is not a
                        // number makes parseLong throw.
                        long userId = Long.parseLong(res.userId);
                        editor.putLong("userId", userId);
                        // The profile fetch runs asynchronously, and its callback writes the name,
                        // place and photo keys to the same preferences later.
                        getCurrentUserData(userId);
                        editor.apply();
                        // Get users' location and refresh feed near the viewer
                        getLocation();
                    }
                    // A failed or cancelled login changes nothing here; onResume, which follows,
                    // adds the login fragment again while the user is not logged in.
                    @Override
                    public void onError(VKError error) {
                    }
                }
        )) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Syncs the login UI with the VK login state each time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (VKSdk.isLoggedIn()) {
            Log.d(TAG + " onResume", "Is logged in");
            // Log user in Fabric
            logUserWithFabric();
            // Remove LoginFragment
            if (loginFragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(loginFragment);
                // commitAllowingStateLoss lets the removal proceed even if the activity state has
                // already been saved.
                ft.commitAllowingStateLoss();
            } else {
                Log.d(TAG + " onResume", "loginFragment is null");
            }
            // Set Avatar and Name in Toolbar
            setUpAvatarAndNameToolbar();
        } else {
            Log.d(TAG + " onResume", "NOT logged in");
            // With no login, the toolbar name and avatar are cleared so nothing from an earlier
            // session stays visible.
            toolbarTitle.setText("");
            avatar.setImageURI(Uri.EMPTY);
            if (loginFragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(loginFragment);
                // The old login fragment is removed before a new one is added, so repeated resumes
                // stack no second copy.
                ft.commit();
            }
            addLoginFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with Realm.getInstance in onCreate.
        realm.close();
    }

    // Gets info about current viewer from VKontakte
    private void getCurrentUserData(final long userId) {
        // Requests the single viewer by id with a fixed list of profile fields; the raw JSON reply
        // is parsed with Gson below.
        VKRequest request = VKApi.users().get(VKParameters.from(
                "user_ids",
                userId,
                "fields",
                "bdate,city,country,photo_50,photo_100,photo_200_orig,photo_200,photo_400_orig,photo_max,photo_max_orig,status,last_seen"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.i(TAG, response.responseString);
                Gson gson = new Gson();
                GetUsersResponse getUsersResponse = gson.fromJson(response.responseString, GetUsersResponse.class);
                // Only the first user is read, since one id was requested.
                Response r = getUsersResponse.getResponse().get(0);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("firstName", r.getFirstName());
                editor.putString("lastName", r.getLastName());
                // A missing city or country is stored as an empty string, so getCurrentUserCity
                // may give "Paris, " or just ", ".
                editor.putString("city", r.getCity() != null ? r.getCity().getTitle() : "");
                editor.putString("country", r.getCountry() != null ? r.getCountry().getTitle() : "");
                editor.putString("photo50", r.getPhoto50());
                editor.putString("photo100", r.getPhoto100());
                editor.apply();

                // Upsert keyed by userId: the record is looked up before the transaction and, if
                // absent, created inside it with userId set, so repeat logins update the same
                // Person.
                Person person = realm.where(Person.class).equalTo("userId", userId).findFirst();
                realm.beginTransaction();
                if (person == null) {
                    person = realm.createObject(Person.class);
                    person.setUserId(userId);
                }

                person.setFirstName(r.getFirstName());
                person.setLastName(r.getLastName());

                // Optional fields are written only when the reply carries them, so values saved
                // earlier survive a reply that omits them; names and the hidden flag are always
                // written.
                if (r.getBdate() != null) {
                    person.setBdate(r.getBdate());
                }
                if (r.getPhoto50() != null) {
                    person.setPhoto50(r.getPhoto50());
                }
                if (r.getPhoto100() != null) {
                    person.setPhoto100(r.getPhoto100());
                }
                if (r.getPhotoMaxOrig() != null) {
                    person.setPhotoMaxOrig(r.getPhotoMaxOrig());
                }

                if (r.getCity() != null) {
                    person.setCity(r.getCity().getTitle());
                }
                if (r.getCountry() != null) {
                    person.setCountry(r.getCountry().getTitle());
                }

                // Hidden is true only when the value is exactly 1; 0 or any other number gives
                // false.
                person.setHidden(r.getHidden() == 1);

                // Committed before setUpAvatarAndNameToolbar, which reads photo50 from this
                // record.
                realm.commitTransaction();

                setUpAvatarAndNameToolbar();
            }
            @Override
            public void onError(VKError error) {
                Log.e(TAG, error.toString());
            }
            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }
        });
    }

    // Sets avatar & e-mail to the RecyclerView's header
    private void setCurrentUserInfo() {
        // The email view shows the place; city "Paris" and country "France" give "Paris, France".
        userEmailHeader.setText(getCurrentUserCity());
        userNameHeader.setText(getCurrentUserName());
        String currentUserPhoto = getCurrentUserPhoto();
        // Convert size to pixel format
        int miniImageSize = Utils.convertDpToPixel(72, this);
        // An empty URL, which is what the default gives before the profile is fetched, skips the
        // load and leaves the header image as it was; Picasso rejects an empty path.
        if (!currentUserPhoto.isEmpty()) {
            // The photo is resized to a square of miniImageSize pixels, the pixel value for 72 dp,
            // then center-cropped to fill it.
            Picasso.with(this).load(getCurrentUserPhoto())
                    .transform(transformation)
                    .resize(miniImageSize, miniImageSize)
                    .centerCrop()
                    .placeholder(getResources().getDrawable(R.drawable.loading))
                    .into(userPhotoHeader);
        }
    }

    // Returns current viewer's fName and lName
    private String getCurrentUserName() {
        // With nothing stored this returns a single space.
        return settings.getString("firstName", "") +
        " " +
        settings.getString("lastName", "");
    }

    // Returns current viewer's city
    private String getCurrentUserCity() {
        return settings.getString("city", "") +
                ", " +
                settings.getString("country", "");
    }

    // Returns current viewer's photo
    private String getCurrentUserPhoto() {
        // The drawer reads the photo100 URL from preferences, while the toolbar reads photo50 from
        // the Realm record.
        return settings.getString("photo100", "");
    }

    // Sets name and photo to Toolbar at the top of the screen
    private void setUpAvatarAndNameToolbar() {
        toolbarTitle.setText(
                settings.getString("firstName", "") +
                        " " +
                        settings.getString("lastName", "")
        );
        // Without a stored id the query runs for 0; if no Person has that id, the avatar is left
        // as it is.
        long userId = settings.getLong("userId", 0);
        Person person = realm.where(Person.class).equalTo("userId", userId).findFirst();
        if (person != null && !person.getPhoto50().isEmpty()) {
            avatar.setImageURI(Uri.parse(person.getPhoto50()));
        }
    }

    /**
     * Keeps only people with a nonzero lastViewed, leaves out the viewer, and sorts by lastViewed
     * with the highest value first, since false means descending.
     */
    private void getRecentPeople() {
        this.recentPeople = realm
                .where(Person.class)
                .notEqualTo("lastViewed", 0l)
                .notEqualTo("userId", settings.getLong("userId", 0))
                .findAllSorted("lastViewed", false);
    }

    @Override
    public void onBackPressed() {

        // Back closes the drawer first, then pops a back-stack entry such as the filter overlay,
        // and finishes the activity only when neither applies.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            // Close the app
            finish();
        }

    }

    /**
     * Added by tag with no container view, so it has no UI of its own; getLocation finds it again
     * by RX_WORKER_FRAGMENT_TAG.
     */
    private void createRxWorkerFragment() {
        RxWorkerFragment rxWorkerFragment = RxWorkerFragment.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(rxWorkerFragment, RX_WORKER_FRAGMENT_TAG);
        ft.commit();
    }

    /**
     * The overlay covers the whole drawer layout and goes on the back stack, so Back removes it.
     * The FAB click passes its centre: a 168-pixel-wide button at x 900 gives a reveal x of 984.
     */
    private void toggleFilterCriteria(float revealXCenter, float revealYCenter) {
        int filterCriteriaColor = getResources().getColor(R.color.search_blue);

        Fragment filterCriteriaFragment = FilterCriteriaFragment
                .newInstance(revealXCenter, revealYCenter, filterCriteriaColor);

        fm.beginTransaction()
                .add(R.id.drawer_layout, filterCriteriaFragment)
                .addToBackStack(FILTER_CRITERIA_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Called by the filter fragment to close itself. Only on API levels above KITKAT_WATCH does it
     * play the fragment's hide animator and remove the fragment; on older levels this does
     * nothing.
     */
    @Override
    public void onFragmentInteraction(Fragment fragment, final float revealXCenter, final float revealYCenter) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            if (fragment instanceof FilterCriteriaFragment) {

                final FilterCriteriaFragment filterCriteriaFragment = (FilterCriteriaFragment) fragment;
                Animator hideCriteriaLayoutAnimator = filterCriteriaFragment.prepareUnrevealAnimator(revealXCenter, revealYCenter);

                hideCriteriaLayoutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Removes the overlay, forces the removal to run now with
                        // executePendingTransactions, then pops the back-stack entry pushed in
                        // toggleFilterCriteria so the next Back press does not spend itself on it.
                        fm.beginTransaction().remove(filterCriteriaFragment).commit();
                        fm.executePendingTransactions();
                        fm.popBackStack();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                hideCriteriaLayoutAnimator.start();

            }

        }

    }

    // Launch location permission dialog for Android 6+
    public void allowLocation() {
        // Asks whether a rationale should be shown, shows a toast if so, then requests coarse
        // location either way; a grant moves on to the provider check and a denial finishes the
        // activity.
        rxPermissions = RxPermissions.getInstance(this);
        rxPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean should) {
                        // This is true when the user has already denied the permission once
                        // without choosing not to be asked again.
                        if (should) {
                            // The analytics event is logged only on API 23 and up, where runtime
                            // permission dialogs exist; the toast is shown on every level.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Answers.getInstance().logCustom(new CustomEvent("Android 6+ Location Request Dialog"));
                            }
                            Toast.makeText(MainActivity.this, "Чтобы использовать это приложение необходимо разрешить геолокацию", Toast.LENGTH_SHORT).show();
                        }
                        return rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                })
                .subscribe(granted -> {
                    if (granted) {
                        Log.d(TAG, "Location permission granted");
                        Answers.getInstance().logCustom(new CustomEvent("Android 6+ Location permission Granted"));
                        // Check if user has location services turned on
                        checkIfServicesAvailable();
                    } else {
                        Log.d(TAG, "Location permission disallowed");
                        Answers.getInstance().logCustom(new CustomEvent("Android 6+ Location permission Disallowed"));
                        // Without the location permission the app cannot run, so the activity is
                        // finished after the toast.
                        Toast.makeText(MainActivity.this, "Геолокация выключена, приложение будет закрыто", Toast.LENGTH_SHORT).show();
                        // Close app
                        finish();
                    }
                });
    }

    /**
     * Shows an indefinite snackbar, then asks the worker for a fix; the outcome comes back through
     * onLocationNotFound, onPhotosNotFound or onRealmRefresh, each of which dismisses the
     * snackbar. If the worker is missing, only an error is logged and the snackbar stays up.
     */
    public void getLocation() {

        Log.d(TAG, fragmentTags.toString());

        // Show Snackbar with location lookup info
        snackbar = Snackbar
                .make(coordinatorLayout, "Определение местоположения...", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();

        // Get RxWorkerFragment to get location
        RxWorkerFragment fragment = (RxWorkerFragment) fm.findFragmentByTag(RX_WORKER_FRAGMENT_TAG);

        if (fragment != null) {
            fragment.getCurrentLocation();
        } else {
            Log.e(TAG, "RxWorkerFragment is null");
        }

    }

    // Checks if geolocation services are turned on
    public void checkIfServicesAvailable() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Either provider is enough; a provider query that throws counts as disabled because each
        // flag starts false.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e(TAG, "");
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Для использования приложения необходимо включить геолокацию");
            // The settings screen is opened for a result, and onActivityResult runs this check
            // again on return.
            dialog.setPositiveButton("Открыть настройки", (dialogInterface, which) -> {
                // Log to Fabric if user opens location services settings
                Answers.getInstance().logCustom(new CustomEvent("User opened location services settings"));
                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(myIntent, LOCATION_SETTINGS_ACTIVITY);
            });
            // Cancelling finishes the activity, since it will not run without location.
            dialog.setNegativeButton("Отмена", (dialogInterface, which) -> {
                // Log to Fabric if user declined location services
                Answers.getInstance().logCustom(new CustomEvent("User declined location services usage"));
                Toast.makeText(this, "Геолокация выключена, приложение будет закрыто", Toast.LENGTH_SHORT).show();
                // Close app
                finish();
            });
            dialog.show();

        } else if (VKSdk.isLoggedIn()){
            getLocation();
        }
    }

    // Show Snackbar - location couldn't be found, try again
    @Override
    public void onLocationNotFound() {
        // Replaces the progress snackbar with a retry one; its action calls getLocation, which
        // shows a new progress snackbar and stores it in the field.
        this.snackbar.dismiss();
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "Невозможно определить местоположение", Snackbar.LENGTH_INDEFINITE)
                .setAction("Ещё раз", v -> getLocation());
        snackbar.show();
    }

    // Show Snackbar - photos couldn't be found, try again
    @Override
    public void onPhotosNotFound() {
        // Same retry pattern as onLocationNotFound, for a search that found no photos.
        this.snackbar.dismiss();
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "Фотографии не найдены", Snackbar.LENGTH_INDEFINITE)
                .setAction("Повторить поиск", v -> getLocation());
        snackbar.show();
    }

    // Update app's Realm with new photos from VKontakte by location
    @Override
    public void onRealmRefresh(Location location) {
        // Finds both pages by their stored tags and refreshes only those that are resumed: the map
        // gets the new location and the feed reloads. The progress snackbar is dismissed once at
        // least one page is refreshed.
        Log.d(TAG, fragmentTags.toString());
        // Get MapFragment by its fragment tag
        CityMapFragment mapFragment = (CityMapFragment) fm.findFragmentByTag(fragmentTags.get(0));
        // Get FeedFragment by its fragment tag
        FeedFragment feedFragment = (FeedFragment) fm.findFragmentByTag(fragmentTags.get(1));

        if (mapFragment != null) {
            if (mapFragment.isResumed()) {
                mapFragment.onRealmRefresh(location);
                // When fragment reloads, new data from Database appears, so we can dismiss indefinite Snackbar
                this.snackbar.dismiss();
            } else {
                Log.e(TAG, "FeedFragment is not resumed");
            }
        }

        if (feedFragment != null) {
            if (feedFragment.isResumed()) {
                feedFragment.setFeed();
                this.snackbar.dismiss();
            } else {
                Log.e(TAG, "FeedFragment is not resumed");
            }
        }

    }

    /**
     * Each call creates a new login fragment placed over the whole drawer layout, and keeps it in
     * loginFragment so onResume can remove it later.
     */
    private void addLoginFragment() {
        loginFragment = LoginFragment.newInstance("", "");
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.drawer_layout, loginFragment, "loginFragmentTag");
        ft.commit();
    }

    /**
     * The crash-report id and email come from the current VK token and the name from preferences,
     * so the name stays blank until the profile fetch has saved it.
     */
    private void logUserWithFabric() {
        Crashlytics.setUserIdentifier(VKAccessToken.currentToken().userId);
        Crashlytics.setUserEmail(VKAccessToken.currentToken().email);
        Crashlytics.setUserName(
                settings.getString("firstName", "") + " " +
                        settings.getString("lastName", "")
        );
    }

}
