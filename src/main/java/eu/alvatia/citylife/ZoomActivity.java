/*
 * Looks up one stored photo by the long "id" extra and shows the URI that
 * Utils.getHighestResolutionPhoto builds for it in a Fresco view. The Realm instance is opened in
 * onCreate and closed in onDestroy, and the Up button finishes the screen with the exit transition
 * where the platform supports one.
 */
package eu.alvatia.citylife;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.facebook.drawee.view.SimpleDraweeView;

import eu.alvatia.citylife.utils.Utils;

import io.realm.Realm;

/**
 * Shows the photo with the "id" extra large, at its best resolution.
 */
public class ZoomActivity extends AppCompatActivity {

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The photo read from this instance stays usable only while it is open; onDestroy closes
        // it.
        realm = Realm.getInstance(this);
        // A missing extra falls back to id 0.
        PhotoObject photo = realm.where(PhotoObject.class)
                .equalTo("id", getIntent().getLongExtra("id", 0))
                .findFirst();
        SimpleDraweeView zoomImage = (SimpleDraweeView) findViewById(R.id.zoomImage);
        zoomImage.setImageURI(Uri.parse(Utils.getHighestResolutionPhoto(photo)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Above KITKAT_WATCH means API 21 and up, where finishAfterTransition exists and can
            // play the reverse shared-element transition.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                finishAfterTransition();
            } else {
                finish();
            }
            // Returning true marks the Up press as handled, so the superclass never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
