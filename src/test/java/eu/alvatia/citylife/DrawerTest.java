/*
 * Checks MainActivity's drawer, sign-out and filter panel after signIn from AppTest has put user 1
 * in the toolbar. The drawer is opened by clicking the toolbar's ImageButton and moved by settle,
 * which steps the looper and the drawer's scroller because no frames are drawn. Sign-out goes
 * through SettingsActivity built from the captured request intent, and its result code 10 is then
 * fed back to the opener. The filter panel is found by scanning the fragment manager, and profile
 * visits are built by hand from started or made intents.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.vk.sdk.VKSdk;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import eu.alvatia.citylife.fragments.FilterCriteriaFragment;

/** Drawer, settings with sign-out, and filter panel in MainActivity. */
public class DrawerTest extends AppTest {

    /**
     * Profiles are visited in the order 2, own (1), 3, yet the drawer holds only two rows with 3
     * first, so the signed-in user's own visit is expected not to be listed and the newest visit
     * comes first.
     */
    @Test
    public void drawerListsRecentProfilesNewestFirst() {
        location(true, true);
        MainActivity activity = signIn(1);
        // Both people are committed before any profile opens, so each profile and each drawer row
        // can read a name for its user.
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        for (long id = 2; id <= 3; id++) {
            Person p = realm.createObject(Person.class);
            p.setUserId(id);
            p.setFirstName(id == 2 ? "Мария" : "Дмитрий");
            p.setLastName(id == 2 ? "Иванова" : "Кузнецов");
        }
        realm.commitTransaction();

        profile(2);
        activity.findViewById(R.id.avatar).performClick();
        // The avatar click only records an intent; the test checks it targets user 1 and then
        // builds that profile itself.
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, own.getLongExtra("userId", 0));
        profile(own);
        profile(3);
        openDrawer(activity);

        // The header's name and place come from user 1's record in the loaded VK data, fetched
        // during signIn.
        assertEquals("Андрей Соколов", text(activity, R.id.userNameDrawerHeader));
        assertEquals("Санкт-Петербург, Россия", text(activity, R.id.emailDrawerHeader));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.navigation_drawer_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Дмитрий Кузнецов", text(list.getChildAt(0), R.id.itemTitle));
        assertEquals("Мария Иванова", text(list.getChildAt(1), R.id.itemTitle));

        // The second row is user 2, so its click must start ProfileMaterialActivity for 2, while a
        // click on the header name opens the own profile for 1.
        list.getChildAt(1).performClick();
        Intent recent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileMaterialActivity.class.getName(), recent.getComponent().getClassName());
        assertEquals(2, recent.getLongExtra("userId", 0));
        activity.findViewById(R.id.userNameDrawerHeader).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getLongExtra("userId", 0));
    }

    @Test
    public void signOutFromDrawerClosesItAndBringsPanelBack() {
        location(true, true);
        MainActivity activity = signIn(1);
        DrawerLayout drawer = openDrawer(activity);
        activity.findViewById(R.id.settingsButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 1212 is the request code the settings button uses, and the profile menu is expected to
        // use the same one.
        assertEquals(1212, request.requestCode);
        signOut(request.intent);
        // Returning code 10, which signOut showed SettingsActivity sets, makes the activity close
        // its drawer.
        shadowOf(activity).receiveResult(request.intent, 10, null);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The pause and resume let the activity redraw for the signed-out state: login button back
        // and an empty title.
        main.pause().resume();
        idle(0);
        assertTrue(shown(activity.findViewById(R.id.loginButton)));
        assertEquals("", text(activity, R.id.toolbarTitle));
    }

    @Test
    public void signOutFromProfileMenuClosesProfile() {
        location(true, true);
        MainActivity activity = signIn(1);
        activity.findViewById(R.id.avatar).performClick();
        ProfileMaterialActivity own = profile(shadowOf(activity).getNextStartedActivity()).get();
        shadowOf(own).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(1212, request.requestCode);
        signOut(request.intent);
        shadowOf(own).receiveResult(request.intent, 10, null);
        // On the same result code 10, a profile finishes itself.
        assertTrue(own.isFinishing());
    }

    @Test
    public void fabRevealsFilterPanelAndCloseRemovesIt() {
        location(true, true);
        MainActivity activity = signIn(1);
        View fab = activity.findViewById(R.id.fab);
        FilterCriteriaFragment panel = openPanel(activity);
        assertTrue(shown(panel.getView()));
        assertEquals(activity.getResources().getColor(R.color.search_blue),
                ((ColorDrawable) panel.getView().getBackground()).getColor());
        // The reveal starts at the fab's centre: x plus half the width, y plus half the height,
        // within 0.01 pixel.
        assertEquals(fab.getX() + fab.getWidth() / 2f, panel.getArguments().getFloat("revealX"), 0.01);
        assertEquals(fab.getY() + fab.getHeight() / 2f, panel.getArguments().getFloat("revealY"), 0.01);

        panel.getView().findViewById(R.id.closeButton).performClick();
        // Right after the close click the fragment is still added; it is removed only once 2000 ms
        // of looper time have run, leaving no back-stack entry.
        assertTrue(panel.isAdded());
        idle(2000);
        assertNull(panel(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Each back press undoes one layer: first the drawer, then the panel, and only with nothing
     * open does the activity finish.
     */
    @Test
    public void backClosesDrawerThenPanelThenApp() {
        location(true, true);
        MainActivity activity = signIn(1);
        DrawerLayout drawer = openDrawer(activity);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        openPanel(activity);
        activity.onBackPressed();
        idle(0);
        assertNull(panel(activity));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles until the wall clock has passed the millisecond this profile opened in, so profiles
     * opened one after another never share a millisecond.
     */
    private static ActivityController<ProfileMaterialActivity> profile(Intent intent) {
        ActivityController<ProfileMaterialActivity> c = Robolectric.buildActivity(ProfileMaterialActivity.class, intent).setup();
        long opened = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() > opened);
        return c;
    }

    private static void profile(long userId) {
        profile(new Intent(app(), ProfileMaterialActivity.class).putExtra("userId", userId));
    }

    /** SettingsActivity started with the app's intent: "Выйти" signs out and answers 10. */
    private static void signOut(Intent intent) {
        // Built from the very intent the opener sent, so it sees the same extras the app passed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.logoutButton).performClick();
        assertFalse(VKSdk.isLoggedIn());
        assertEquals(10, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    /** The toolbar's menu button. */
    private static DrawerLayout openDrawer(MainActivity activity) {
        // Clicks every ImageButton child of the toolbar, which includes the navigation button that
        // opens the drawer.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    /** Runs the frames that move the drawer (Robolectric draws none). */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 16 ms run 640 ms of looper time, each followed by computeScroll so the
        // drawer's scroller actually advances its position.
        for (int i = 0; i < 40; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    private static FilterCriteriaFragment openPanel(MainActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        // A second of looper time lets the fab click's fragment transaction and delayed work run
        // before the panel is looked up.
        idle(1000);
        return panel(activity);
    }

    /**
     * Returns the first FilterCriteriaFragment or null; null entries in the list fail instanceof
     * and are skipped.
     */
    private static FilterCriteriaFragment panel(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilterCriteriaFragment) return (FilterCriteriaFragment) f;
        }
        return null;
    }

    /**
     * Looks ids up from the decor view, so toolbar and drawer-header views are found as well as
     * content views.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
