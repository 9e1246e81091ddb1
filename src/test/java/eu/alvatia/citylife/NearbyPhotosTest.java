/*
 * Drives MainActivity through the location checks, a location fix and the photos.search that
 * follows it. It then inspects the map fragment's markers, the feed tab's rows and the intents
 * they start. Most tests set the permission and service state with location(...) before starting
 * or signing in, feed coordinates with fix(...), and advance the main looper with idle or
 * idleUntil before asserting, so that order matters. Helpers find shown views by their text, pick
 * pager fragments by their switcher tag and capture the next started activity. shownInZoom builds
 * ZoomActivity for one photo id and reads, through reflection, the image URI its drawee view was
 * given.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Photos nearby: location checks, photos.search to the map and feed tabs, the zoom screen. */
public class NearbyPhotosTest extends AppTest {

    /** The data's photos within 2000 m of the fix (456239101 and 456239303 lie farther). */
    private static final Set<String> IN_RADIUS = new HashSet<>(Arrays.asList("456239201", "456239202", "456239203",
            "456239301", "456239302", "456239401", "456239402", "456239501", "456239502", "456239601", "456239602"));
    /**
     * Shown while a fix is awaited; tests assert both its presence and its absence through text(),
     * which matches only shown views.
     */
    private static final String SEARCHING = "Определение местоположения...";
    /**
     * Appears after the ten-second wait or after a location error, together with the Ещё раз retry
     * button.
     */
    private static final String NO_LOCATION = "Невозможно определить местоположение";
    /**
     * The latest toast just before the activity finishes, both when permission is refused and when
     * the services dialog is declined.
     */
    private static final String CLOSING = "Геолокация выключена, приложение будет закрыто";

    /**
     * Checks the single search request's query: the fix's coordinates, 300 results, a 2000 m
     * radius and a ten-digit end_time.
     */
    @Test
    public void fixShowsNearbyPhotosOnMapAndPeopleInFeed() {
        MainActivity activity = signInAndSearch();
        // findFirst().get() throws if no photos.search request was made, so the test fails here;
        // the request string also serves as the assertion message.
        String search = vk.requests().stream().filter(r -> r.startsWith("photos.search?")).findFirst().get();
        assertTrue(search, search.matches("photos\\.search\\?lat=" + LAT + "&long=" + LON
                + "&count=300&radius=2000&end_time=\\d{10}.*"));
        // The searching text must be gone once the results are in.
        assertNull(text(activity, SEARCHING));

        GoogleMap map = map(activity);
        assertAt(LAT, LON, map.getCameraPosition().target);
        // Marker titles are photo ids, so set equality proves that each in-radius photo got a
        // marker and that no other title exists.
        assertEquals(IN_RADIUS, titles(map));

        // Tab 1 is the feed; its fragment is looked up by pager tag without selecting the tab.
        RecyclerView feed = (RecyclerView) fragment(activity, 1).getView().findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so names can be fewer than the adapter's five items;
        // hence containsAll on four names rather than equality.
        for (int i = 0; i < feed.getChildCount(); i++) {
            names.add(((TextView) feed.getChildAt(i).findViewById(R.id.userNameTextView)).getText().toString());
        }
        assertEquals(5, feed.getAdapter().getItemCount());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Мария Иванова", "Дмитрий Кузнецов",
                "Елена Попова", "Сергей Васильев")));
        int maria = names.indexOf("Мария Иванова");
        // Clicking the row of the person with userId 2 must start the profile screen with 2 as the
        // userId extra.
        Intent profile = started(activity, () -> feed.getChildAt(maria).performClick());
        assertEquals(ProfileMaterialActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2L, profile.getLongExtra("userId", 0));
    }

    /**
     * A fix where no stored photo lies gives the no-photos text; Повторить поиск goes back to the
     * searching state, and the next fix at LAT, LON fills the map.
     */
    @Test
    public void noPhotosFoundOffersSearchAgain() {
        location(true, true);
        MainActivity activity = signIn(1);
        fix(55.7558, 37.6173);
        // The answer to the search arrives asynchronously, so the test polls until the
        // empty-result text is shown.
        idleUntil(() -> text(activity, "Фотографии не найдены") != null);

        text(activity, "Повторить поиск").performClick();
        // idle(0) runs posted work without moving the clock, so the click's state change is
        // visible before the assert.
        idle(0);
        assertNotNull(text(activity, SEARCHING));
        fix(LAT, LON);
        searched(activity);
        // Exactly two searches were sent: the one that found nothing and the retry.
        assertEquals(2, vk.requests().stream().filter(r -> r.startsWith("photos.search?")).count());
        assertEquals(IN_RADIUS, titles(map(activity)));
    }

    /**
     * The timeout is ten seconds: after 9000 ms the failure text is still absent, and after 10500
     * ms it has replaced the searching text.
     */
    @Test
    public void noFixInTenSecondsOrLocationErrorOffersTryAgain() {
        location(true, true);
        MainActivity activity = signIn(1);
        assertNotNull(text(activity, SEARCHING));
        idle(9000);
        assertNull(text(activity, NO_LOCATION));
        idle(1500);
        assertNotNull(text(activity, NO_LOCATION));
        assertNull(text(activity, SEARCHING));

        // A location error (the permission taken away meanwhile) gives the same offer.
        location(false, true);
        text(activity, "Ещё раз").performClick();
        idle(0);
        assertNotNull(text(activity, NO_LOCATION));
        assertNull(text(activity, SEARCHING));

        // With permission back, retrying returns to searching, and a fix completes the search as
        // in the first test.
        location(true, true);
        text(activity, "Ещё раз").performClick();
        idle(0);
        assertNotNull(text(activity, SEARCHING));
        fix(LAT, LON);
        searched(activity);
        assertEquals(IN_RADIUS, titles(map(activity)));
    }

    /**
     * With only the GPS provider disabled, no services dialog appears and the search starts, so
     * the network provider alone counts as enabled.
     */
    @Test
    public void networkLocationAloneIsEnough() {
        location(true, true);
        // The provider is turned off after location(true, true), so only GPS differs from the
        // fully enabled state.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = signIn(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(text(activity, SEARCHING));
    }

    /**
     * failNext is armed before the fix, so the users.get sent for the found photos is the one that
     * fails, and its error must be logged under the RequestSvc getUserNames tag.
     */
    @Test
    public void namesLookupErrorIsLogged() {
        location(true, true);
        signIn(1);
        vk.failNext("users.get");
        fix(LAT, LON);
        idleUntil(() -> logged("RequestSvc getUserNames", "Internal server error"));
    }

    /**
     * Location permission is not granted and the rationale flag is set; start must show the
     * explanation toast, leave the closing toast as the latest, and finish the activity.
     */
    @Test
    public void permissionDeniedClosesApp() {
        location(false, true);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION, true);
        MainActivity activity = start();
        assertTrue(ShadowToast.showedToast("Чтобы использовать это приложение необходимо разрешить геолокацию"));
        assertEquals(CLOSING, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Disabled services raise a dialog whose positive button opens the location settings screen
     * without finishing; the return re-checks, shows a new dialog, and its negative button closes
     * the app.
     */
    @Test
    public void servicesOffOpensSettingsAndChecksAgainOnReturn() {
        location(true, false);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Для использования приложения необходимо включить геолокацию",
                shadowOf(dialog).getMessage().toString());
        Intent settings = started(activity, () -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());

        // The settings result is delivered as canceled; the re-check still runs on that result.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle(0);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object proves the check ran again rather than the first dialog
        // staying up.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(CLOSING, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Markers outside the camera's visible region are removed and restored when back in view: at
     * zoom 12 over the fix all eleven exist, at zoom 16 on one marker only it remains.
     */
    @Test
    public void mapKeepsOnlyMarkersOfVisibleRegion() {
        GoogleMap map = map(signInAndSearch());
        Marker kept = marker(map, "456239202");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 12));
        assertEquals(IN_RADIUS.size(), map.getMarkers().size());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(kept.getPosition(), 16));
        assertEquals(new HashSet<>(Arrays.asList("456239202")), titles(map));
        // The remaining marker is the same object, not one created again.
        assertSame(kept, map.getMarkers().get(0));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 12));
        assertEquals(IN_RADIUS, titles(map));
        // The count is checked as well as the titles, because the title set alone would hide
        // duplicate markers.
        assertEquals(IN_RADIUS.size(), map.getMarkers().size());
    }

    /**
     * Adds a photo with owner_id 0, user_id 3 and only the 75 and 130 sizes, then checks the URL
     * ZoomActivity shows per photo and the people the search stored.
     */
    @Test
    public void searchStoresBestPhotoAndPeopleAsZoomShowsThem() throws Exception {
        vk.addPhoto("{\"id\": 456239701, \"owner_id\": 0, \"user_id\": 3, \"lat\": 59.93, \"long\": 30.41, \"date\": 1463000000,"
                + " \"photo_75\": \"https://example.invalid/0_75.jpg\", \"photo_130\": \"https://example.invalid/0_130.jpg\"}");
        signInAndSearch();
        // 807 first, then 1280, then 604, else 130.
        assertEquals("https://example.invalid/2_456239201_807.jpg", shownInZoom(456239201L));
        assertEquals("https://example.invalid/3_456239301_1280.jpg", shownInZoom(456239301L));
        assertEquals("https://example.invalid/2_456239202_604.jpg", shownInZoom(456239202L));
        assertEquals("https://example.invalid/4_456239402_130.jpg", shownInZoom(456239402L));

        // The photo's person is its owner, or its user when the owner is 0.
        Realm realm = Realm.getInstance(app());
        // Photo 456239601 has a negative owner id, and that id is kept as its person's userId.
        assertEquals(-30000001L, realm.where(PhotoObject.class).equalTo("id", 456239601L).findFirst().getPerson().getUserId());
        // The added photo's owner is 0, so its person is user 3, whose first name was looked up.
        Person p = realm.where(PhotoObject.class).equalTo("id", 456239701L).findFirst().getPerson();
        assertEquals("Дмитрий", p.getFirstName());
        p = realm.where(Person.class).equalTo("userId", 4L).findFirst();
        assertEquals("Белые ночи — лучшее время года", p.getStatus());
        assertEquals("Санкт-Петербург, Россия, 25.8.1993", p.getCity() + ", " + p.getCountry() + ", " + p.getBdate());
        // After the search, the person with userId 5 is stored with the hidden flag set.
        assertTrue(realm.where(Person.class).equalTo("userId", 5L).findFirst().isHidden());
    }

    /**
     * Tapping a photo marker starts ZoomActivity with the photo id and coordinates; two long
     * presses leave one Искать тут marker at the second point, and tapping it starts nothing.
     */
    @Test
    public void markerTapOpensZoomAndLongPressMarksSearchPlace() throws Exception {
        MainActivity activity = signInAndSearch();
        GoogleMap map = map(activity);
        Intent zoom = started(activity, () -> map.clickMarker(marker(map, "456239401")));
        assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(456239401L, zoom.getLongExtra("id", 0));
        // The coordinate extras equal LAT and LON, within 1e-9.
        assertEquals(LAT, zoom.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(LON, zoom.getDoubleExtra("longitude", 0), 1e-9);

        map.longClick(new LatLng(59.94, 30.45));
        map.longClick(new LatLng(59.95, 30.46));
        List<Marker> here = new ArrayList<>();
        // Collects the Искать тут markers; the second long press must not add a second one.
        for (Marker m : map.getMarkers()) if ("Искать тут".equals(m.getTitle())) here.add(m);
        assertEquals(1, here.size());
        assertAt(59.95, 30.46, here.get(0).getPosition());
        // A null intent means the tap on the search-place marker started no activity.
        assertNull(started(activity, () -> map.clickMarker(here.get(0))));
    }

    /** Waits until the search's people have names and the map's delayed load has run. */
    private static void searched(MainActivity activity) {
        Realm realm = Realm.getInstance(app());
        idleUntil(() -> {
            // User 2's first name is filled by the users.get answer, so a non-null name shows that
            // the lookup finished.
            Person p = realm.where(Person.class).equalTo("userId", 2L).findFirst();
            return p != null && p.getFirstName() != null;
        });
        // A further 3000 ms of clock is run for the map's delayed load before markers are read.
        idle(3000);
    }

    /**
     * FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so position
     * 0 is the map and position 1 the feed.
     */
    private static android.support.v4.app.Fragment fragment(MainActivity activity, int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
    }

    private static GoogleMap map(MainActivity activity) {
        // Tab 0's fragment is cast to SupportMapFragment, so the cast fails if the first tab holds
        // anything else.
        return ((SupportMapFragment) fragment(activity, 0)).getMap();
    }

    private static void assertAt(double lat, double lon, LatLng point) {
        // Coordinates are compared within 1e-9 degrees, far below any distance the tests use.
        assertEquals(lat, point.latitude, 1e-9);
        assertEquals(lon, point.longitude, 1e-9);
    }

    private static Set<String> titles(GoogleMap map) {
        // A set collapses duplicates, so callers that care also compare getMarkers().size().
        Set<String> titles = new HashSet<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        // Fails with the missing title instead of returning null to the caller.
        throw new AssertionError("no marker " + title);
    }

    /** The activity the action starts. */
    private static Intent started(Activity activity, Runnable action) {
        // Clearing first ensures the returned intent comes from this action and not from an
        // earlier start; the result is null when the action starts nothing.
        shadowOf(activity).clearNextStartedActivities();
        action.run();
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The URL ZoomActivity, started for the photo, gives its image view. */
    private static String shownInZoom(long id) throws Exception {
        Intent intent = new Intent(app(), ZoomActivity.class).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so the image request is set
        // up as it would be on screen.
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        // getControllerBuilder is reached through reflection and setAccessible, and the builder's
        // ImageRequest carries the chosen size URL as its source URI.
        Method builder = SimpleDraweeView.class.getDeclaredMethod("getControllerBuilder");
        builder.setAccessible(true);
        Object request = ((AbstractDraweeControllerBuilder) builder.invoke(zoom.findViewById(R.id.zoomImage))).getImageRequest();
        return ((ImageRequest) request).getSourceUri().toString();
    }

    /** The shown view with this text, or null. */
    private static TextView text(Activity activity, String text) {
        // The search starts at the decor view, so every view in the activity's window is covered.
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first match; isShown() is false when the view or any
     * ancestor is not visible, so texts in gone views count as absent.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
