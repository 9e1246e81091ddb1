package eu.alvatia.citylife;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vkstub.VkApiServer;
import vkstub.VkSignIn;

/** Runs the app as a phone would, with the VK stand-ins loaded from vk-data.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The point the data's photos lie around. */
    public static final double LAT = 59.9289901, LON = 30.41232311;

    protected VkApiServer vk;
    protected ActivityController<MainActivity> main;

    @Before
    public void startVk() {
        // A fresh stub for each test, filled from vk-data.json.
        vk = VkApiServer.start().load("vk-data.json");
        // Points apiUrl at the stub. commit writes synchronously, so the value is in place before
        // any activity starts.
        app().getSharedPreferences("com.alvatia.citylife", 0).edit().putString("apiUrl", vk.baseUrl()).commit();
    }

    @After
    public void stopVk() {
        // Sign out before the stub stops so the next test starts signed out.
        VkSignIn.signOut();
        vk.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the location permission and turns the location services on or off. */
    public static void location(boolean granted, boolean servicesOn) {
        if (granted) shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        else shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers follow servicesOn, so "off" leaves no provider that could give a fix.
        shadowOf(lm).setLocationEnabled(servicesOn);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, servicesOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, servicesOn);
    }

    /** The network provider reports a fix. */
    public static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Runs the main looper so listeners receive the simulated fix.
        idle(0);
    }

    /** Starts MainActivity from the launcher and lets its delayed permission check run. */
    protected MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // 600 ms must outlast the delay before the permission check; with less, the check has not
        // run yet.
        idle(600);
        return main.get();
    }

    /** Not signed in: the login button, the sign-in stand-in, then users.get fills the toolbar. */
    protected MainActivity signIn(long userId) {
        MainActivity activity = main == null ? start() : main.get();
        activity.findViewById(R.id.loginButton).performClick();
        VkSignIn.signIn(activity, vk, userId, "user" + userId + "@example.org");
        TextView title = (TextView) activity.findViewById(R.id.toolbarTitle);
        // Waits on the toolbar title because users.get answers on another thread.
        idleUntil(() -> title.getText().toString().trim().length() > 0);
        // Pausing and resuming makes the activity resume in the signed-in state.
        main.pause().resume();
        idle(0);
        return activity;
    }

    /** Signed in with a location fix at the data's point, until the search's people have names. */
    protected MainActivity signInAndSearch() {
        location(true, true);
        MainActivity activity = signIn(1);
        fix(LAT, LON);
        // Person 2 comes from the search data; a first name shows its users.get answer has been
        // stored.
        idleUntil(() -> person(2) != null && person(2).getFirstName() != null);
        // Extra time for delayed work that follows the search.
        idle(3000);
        return activity;
    }

    /** Runs the main looper's due tasks, then advances its clock by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (VK answers arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // The 10 s limit fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle(0);
            try {
                // The sleep gives other threads time to deliver answers between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs whatever the last answer posted.
        idle(0);
    }

    public static Person person(long userId) {
        // findFirst gives null when no such person is stored.
        return Realm.getInstance(app()).where(Person.class).equalTo("userId", userId).findFirst();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a log entry of the tag contains the text. */
    public static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    public static boolean shown(View v) {
        // A null view counts as not shown.
        return v != null && v.isShown();
    }
}
