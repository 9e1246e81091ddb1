/*
 * Renders MainActivity twice, right after start and after sign-in and search, printing the toolbar
 * titles, the tab texts and whether the login panel is shown, and saving the screen as a PNG under
 * target. Native graphics mode makes drawing the decor view into a bitmap produce real pixels.
 */
package eu.alvatia.citylife;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start example (README): MainActivity as the launcher starts it, before and after signing in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void startAndSignIn() throws Exception {
        location(true, true);
        MainActivity activity = start();
        print(activity, "started");
        signInAndSearch();
        print(activity, "signed-in");
    }

    private static void print(MainActivity activity, String name) throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder tabTitles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) tabTitles.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        System.out.println("[" + name + "] toolbar: \"" + activity.getSupportActionBar().getTitle() + "\" / \"" + ((TextView) activity.findViewById(R.id.toolbarTitle)).getText()
                + "\", tabs: " + tabTitles + ", login panel shown: " + shown(activity.findViewById(R.id.loginButton)));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist for the
        // stream to open.
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screen saved to " + png.getPath());
    }
}
