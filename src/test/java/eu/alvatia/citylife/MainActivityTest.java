/*
 * Starts MainActivity and checks that the first two tabs read Карта and Лента in that order and
 * that the login button is shown before anyone signs in.
 */
package eu.alvatia.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTabsAndLoginPanel() {
        MainActivity activity = start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Карта", tabs.getTabAt(0).getText());
        assertEquals("Лента", tabs.getTabAt(1).getText());
        assertTrue(shown(activity.findViewById(R.id.loginButton)));
    }
}
