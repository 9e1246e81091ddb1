/*
 * Builds the feed tab's list from Realm: it reads all stored photos, takes the person attached to
 * each, and hands the people to a PersonAdapter. The Realm instance opened in onViewCreated is the
 * one setFeed reads and onDestroy closes, so setFeed runs only after the view exists.
 */
package eu.alvatia.citylife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.PhotoObject;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.adapters.PersonAdapter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed tab: the people who took the photos found nearby, each listed once.
 */
public class FeedFragment extends Fragment {

    private RecyclerView recyclerView;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setFeed reads from this instance, so it has to be opened before the call below.
        realm = Realm.getInstance(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setFeed();
    }

    // Shows the person of each stored photo
    public void setFeed() {
        // A person appears once, at the place of their first photo; photos by A, B, A give [A, B].
        List<Person> people = new ArrayList<>();
        for (PhotoObject photo : realm.allObjects(PhotoObject.class)) {
            // contains compares each photo's person with the whole list so far, so the work grows
            // with photos times people.
            if (!people.contains(photo.getPerson())) {
                people.add(photo.getPerson());
            }
        }
        // Each call builds a new adapter, so calling setFeed again rebuilds the list from the
        // current Realm contents.
        recyclerView.setAdapter(new PersonAdapter(getActivity(), people));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without onViewCreated having run, in which case realm is still null.
        if (realm != null) {
            realm.close();
        }
    }
}
