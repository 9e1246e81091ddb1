package eu.alvatia.citylife;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import eu.alvatia.citylife.adapters.UserFeedAdapter;
import eu.alvatia.citylife.objects.getphotosall.realm.UserPhoto;
import eu.alvatia.citylife.utils.Utils;

import io.realm.Realm;

import java.util.List;

/**
 * A detailed information screen for a {@link Person}
 *
 * Inside of this screen a feed of the user's photos will be shown
 * A FAB redirects you to the user's vk page
 * The feed is scrolled to the photo position passed in the intent
 */
public class FeedActivity extends AppCompatActivity {

    public static final String PHOTO_POSITION = "photoPosition";
    public static final String USER_ID = "userId";

    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get the required values from the intent
        Intent intent = getIntent();
        // Both extras default to 0 when absent, so a missing userId looks up user 0 and a missing
        // position shows the top of the feed.
        final long userId = intent.getLongExtra(USER_ID, 0);
        int photoPosition = intent.getIntExtra(PHOTO_POSITION, 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_feed);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Get the user and all of the user's photos from the database
        realm = Realm.getInstance(this);
        // findFirst() returns null when no Person has this userId, and the title line below would
        // then throw.
        Person realmPerson = realm.where(Person.class)
                .equalTo("userId", userId)
                .findFirst();
        // Update the TitleBar with the name of the user
        getSupportActionBar().setTitle(realmPerson.getFirstName() + " " + realmPerson.getLastName());

        List<UserPhoto> userPhotos = realm.where(UserPhoto.class)
                .equalTo("ownerId", userId)
                .findAll();

        // The adapter gets the open Realm instance, so the photo results and the instance stay in
        // use while the feed shows; onDestroy closes it.
        UserFeedAdapter feedAdapter = new UserFeedAdapter(this, userPhotos, realm, userId);
        recyclerView.setAdapter(feedAdapter);
        // The feed opens at the photo picked on the previous screen; the position indexes the same
        // ownerId query, so both screens must list photos in the same order.
        recyclerView.scrollToPosition(photoPosition);

        // Open the user's vk on pressing on FAB
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com/id"+ userId));
                Utils.startActivity(FeedActivity.this, intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of going to a parent activity.
            case android.R.id.home: {
                // finishAfterTransition() exists only from API 21, the first level above
                // KITKAT_WATCH; older devices fall back to a plain finish().
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                superResult = true;
                break;
            }

            default: {
                superResult = super.onOptionsItemSelected(item);
            }
        }
        return superResult;
    }
}
