/*
 * Opens ProfileMaterialActivity, either from a feed row or directly with a userId extra, and
 * checks its name, status line, photo grid, toolbar menu, avatar click and the texts shown when
 * there are no photos. store() writes a Person straight into Realm in its own transaction, and
 * open() then builds the activity for that id, so each person must be stored before the screen
 * opens. Photos load asynchronously, so tests wait with idleUntil on the grid's item count or on a
 * text becoming shown. The last test signs in on a bare Activity and destroys the profile before
 * the photo answer is released.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vk.sdk.VKSdk;

import eu.alvatia.citylife.fragments.FeedFragment;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.Period;

import vkstub.VkSignIn;

/** A person's profile (ProfileMaterialActivity) with its status line, photo grid and menu. */
public class ProfileTest extends AppTest {

    /**
     * The row is clicked by its shown name, and the started intent is reused to build the profile,
     * so the screen gets the same userId extra the feed sends.
     */
    @Test
    public void feedTapOpensProfileWithNameStatusAndPhotos() {
        MainActivity activity = signInAndSearch();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(0);
        RecyclerView feed = null;
        // The feed fragment is found by type among the manager's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) feed = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        for (int i = 0; i < feed.getChildCount(); i++) {
            View row = feed.getChildAt(i);
            if (text(row.findViewById(R.id.userNameTextView)).equals("Мария Иванова")) row.performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ProfileMaterialActivity profile = Robolectric.buildActivity(ProfileMaterialActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.recyclerView);
        // The grid fills asynchronously; the test waits until it holds three photos for user 2.
        idleUntil(() -> grid.getAdapter().getItemCount() == 3);

        // The profile asks for user 2's first 30 photos in extended form, starting at offset 0.
        assertTrue(vk.requests().toString().contains("photos.getAll?owner_id=2&extended=1&offset=0&count=30"));
        assertEquals("Мария Иванова", text(profile.findViewById(R.id.userNameTextView)));
        assertEquals("Мария Иванова", text(profile.findViewById(R.id.profile_title)));
        // The age is computed from 12.5.1990 at test time, so the expected line stays right as
        // years pass; the line is the city, then the age and лет.
        int age = Period.between(LocalDate.of(1990, 5, 12), LocalDate.now()).getYears();
        assertEquals("Санкт-Петербург, " + age + " лет", text(profile.findViewById(R.id.statusTextView)));
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.avatar)).hasController());
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.backdrop)).hasController());
        // Opening the profile stores a positive lastViewed value on the person.
        assertTrue(person(2).getLastViewed() > 0);
        // With photos present, the not-available text stays hidden.
        assertFalse(shown(profile.findViewById(R.id.photosNotAvailableText)));
    }

    /**
     * The rows trace the status rule: a non-null status is shown as it is; without one, a
     * day.month bdate gives the zodiac sign, prefixed by the city when there is one; with no bdate
     * the line is empty even when a city is set.
     */
    @Test
    public void statusLineBranches() {
        location(true, true);
        signIn(1);
        String[][] people = {
            // first name, bdate, city, status -> expected status line
            {"Ольга", "12.5.1990", "Москва", "Привет", "Привет"},
            {"Ольга", "3.11", "Москва", null, "Москва, Знак зодиака: Скорпион"},
            {"Ольга", "21.1", null, null, "Знак зодиака: Водолей"},
            {"Ольга", null, "Москва", null, ""},
            {null, null, null, null, ""},
        };
        for (int i = 0; i < people.length; i++) {
            String[] p = people[i];
            // Ids 100 and up give each row its own stored person, apart from the signed-in user
            // and from each other.
            store(100 + i, p[0], p[1], p[2], p[3]);
            ProfileMaterialActivity profile = open(100 + i);
            assertEquals(p[4], text(profile.findViewById(R.id.statusTextView)));
            // store() sets a last name only when there is a first name, so a null first name makes
            // the name row show Группа/Паблик.
            String name = p[0] == null ? "Группа/Паблик" : "Ольга Смирнова";
            assertEquals(name, text(profile.findViewById(R.id.userNameTextView)));
        }
    }

    /**
     * The signed-in user's own profile has a settings item that starts SettingsActivity for result
     * with request code 1212; another person's profile has an empty toolbar menu, and its avatar
     * starts ACTION_VIEW on that person's VK page.
     */
    @Test
    public void ownAndOtherMenuSettingsAndVkPage() {
        location(true, true);
        signIn(1);
        ProfileMaterialActivity own = open(1);
        Menu menu = ((Toolbar) own.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_settings));
        menu.performIdentifierAction(R.id.action_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(1212, settings.requestCode);
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        store(7, "Ольга", null, null, null);
        ProfileMaterialActivity other = open(7);
        assertEquals(0, ((Toolbar) other.findViewById(R.id.toolbar)).getMenu().size());
        other.findViewById(R.id.avatar).performClick();
        Intent vkPage = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vkPage.getAction());
        assertEquals("http://vk.com/id7", vkPage.getDataString());
    }

    /**
     * A person with no photos gets the unavailable text; after vk.stop(), opening the own profile
     * shows the connection text instead.
     */
    @Test
    public void noPhotosAndErrorTexts() {
        location(true, true);
        signIn(1);
        store(7, "Ольга", null, null, null);
        ProfileMaterialActivity profile = open(7);
        TextView none = (TextView) profile.findViewById(R.id.photosNotAvailableText);
        idleUntil(() -> shown(none));
        assertEquals("Фотографии этого пользователя недоступны", none.getText().toString());

        vk.stop();
        TextView error = (TextView) open(1).findViewById(R.id.photosNotAvailableText);
        idleUntil(() -> shown(error));
        assertEquals("Соединение недоступно, попробуйте позже", error.getText().toString());
    }

    /**
     * The profile is created and fully destroyed between vk.hold() and vk.release(); the test then
     * waits only for an entry under the getUserPhotosAll log tag.
     */
    @Test
    public void photosArrivingAfterTheProfileClosedAreDropped() {
        // Signed in without MainActivity, whose fragments keep the realm open.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        VKSdk.login(login);
        VkSignIn.signIn(login, vk, 1, "user1@example.org");
        // Person 2 is stored so that the profile has someone to show before its photos are
        // requested.
        store(2, "Мария", null, null, null);
        Intent intent = new Intent(app(), ProfileMaterialActivity.class).putExtra("userId", 2L);
        vk.hold();
        Robolectric.buildActivity(ProfileMaterialActivity.class, intent).setup().pause().stop().destroy();
        vk.release();
        idleUntil(() -> !ShadowLog.getLogsForTag("getUserPhotosAll").isEmpty());
    }

    private ProfileMaterialActivity open(long userId) {
        Intent intent = new Intent(app(), ProfileMaterialActivity.class).putExtra("userId", userId);
        ProfileMaterialActivity profile = Robolectric.buildActivity(ProfileMaterialActivity.class, intent).setup().get();
        // Runs posted work once so the first data is bound before the caller asserts.
        idle(0);
        return profile;
    }

    /**
     * Uses and closes a Realm instance of its own, so the write is committed and visible to the
     * activity opened next.
     */
    private static void store(long userId, String firstName, String bdate, String city, String status) {
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        Person p = realm.createObject(Person.class);
        p.setUserId(userId);
        p.setFirstName(firstName);
        p.setLastName(firstName == null ? null : "Смирнова");
        p.setBdate(bdate);
        p.setCity(city);
        p.setStatus(status);
        realm.commitTransaction();
        realm.close();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
