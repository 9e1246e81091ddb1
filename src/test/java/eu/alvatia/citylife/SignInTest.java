/*
 * Checks what signing in changes and what a canceled sign-in leaves alone: the login panel, the
 * users.get request for the signed-in id, the preferences file, the stored Person, the toolbar
 * title and the start of the location search. A user with no city or country shows how missing
 * fields are kept: empty strings in preferences, nulls on the Person. Preferences are read from
 * the com.alvatia.citylife file with mode 0, which is Context.MODE_PRIVATE.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.sdk.VKSdk;

import io.realm.Realm;

import org.junit.Test;

import vkstub.VkSignIn;

/** Sign-in: login panel, VK sign-in, the user's data in preferences, Realm and toolbar. */
public class SignInTest extends AppTest {

    @Test
    public void signInFillsToolbarPreferencesAndPerson() {
        location(true, true);
        MainActivity activity = start();
        assertTrue(shown(activity.findViewById(R.id.loginButton)));
        signIn(1);

        assertEquals("Андрей Соколов", title(activity));
        // user_ids=1 ties the users.get request to the id just signed in.
        assertTrue(vk.requests().stream().anyMatch(r -> r.startsWith("users.get?") && r.contains("user_ids=1")));
        SharedPreferences prefs = prefs();
        assertEquals("user1@example.org", prefs.getString("email", null));
        // getLong defaults to 0 here, so 0 is read as no stored user, as the canceled test relies
        // on.
        assertEquals(1, prefs.getLong("userId", 0));
        assertEquals("Санкт-Петербург", prefs.getString("city", null));
        assertEquals("Россия", prefs.getString("country", null));
        assertEquals("https://example.invalid/u1_100.jpg", prefs.getString("photo100", null));
        Person p = person(1);
        assertEquals("Андрей", p.getFirstName());
        assertEquals("Соколов", p.getLastName());
        assertEquals("Санкт-Петербург", p.getCity());
        assertEquals("https://example.invalid/u1_50.jpg", p.getPhoto50());
        // The searching text shows that the location step began once the user was signed in.
        assertTrue(hasText(activity.getWindow().getDecorView(), "Определение местоположения..."));
        // signIn resumed the activity again: signed in, the panel is gone
        assertFalse(shown(activity.findViewById(R.id.loginButton)));
    }

    /**
     * After the sign-in is canceled, the activity is paused and resumed; nothing may be stored,
     * the title stays empty, the panel stays shown and no users.get is sent.
     */
    @Test
    public void canceledSignInLeavesPanel() {
        location(true, true);
        MainActivity activity = start();
        activity.findViewById(R.id.loginButton).performClick();
        VkSignIn.cancel(activity);
        idle(0);
        // Pausing and resuming runs the activity's resume-time check again after the cancel.
        main.pause().resume();
        idle(0);

        assertFalse(VKSdk.isLoggedIn());
        assertEquals(0, prefs().getLong("userId", 0));
        assertEquals("", title(activity));
        assertTrue(shown(activity.findViewById(R.id.loginButton)));
        assertFalse(vk.requests().stream().anyMatch(r -> r.startsWith("users.get")));
    }

    /**
     * User 5 has no city or country: preferences hold empty strings, the Person keeps nulls, and
     * the person is stored hidden.
     */
    @Test
    public void userWithoutCityOrCountry() {
        location(true, true);
        MainActivity activity = signIn(5);

        assertEquals("Сергей Васильев", title(activity));
        assertEquals("", prefs().getString("city", null));
        assertEquals("", prefs().getString("country", null));
        Person p = person(5);
        assertNull(p.getCity());
        assertNull(p.getCountry());
        assertTrue(p.isHidden());
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("com.alvatia.citylife", 0);
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    /**
     * Depth-first; returns true at the first shown TextView whose text matches exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && shown(v) && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
