/*
 * Feeds a RecyclerView list of recently viewed profiles, one row per Person in the list handed to
 * the constructor, and opens that person's profile when a row is tapped. onCreateViewHolder
 * inflates a row and gives its holder a click callback; the holder reports the tapped layout
 * position, and the callback reads the user id at that index of the same list. onBindViewHolder
 * fills the icon and title from the Person at the bound position.
 */
package eu.alvatia.citylife.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.ProfileMaterialActivity;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.utils.Utils;

import java.util.List;

public class NavigationViewAdapter extends
        RecyclerView.Adapter<NavigationViewHolder> {

    /**
     * Must be an Activity, because the click callback casts it before starting the profile screen.
     */
    Context context;
    List<Person> recentProfiles;

    public NavigationViewAdapter(Context context, List<Person> recentProfiles){
        this.context = context;
        this.recentProfiles = recentProfiles;
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder recyclerViewHolder, int i) {
        Person itemPerson =  recentProfiles.get(i);
        String photoPath = itemPerson.getPhoto50();
        // With no 50px photo the icon is cleared, so a recycled row doesn't keep the previous
        // person's picture.
        if (photoPath != null){
            recyclerViewHolder.itemIcon.setImageURI(Uri.parse(photoPath));
        } else {
            recyclerViewHolder.itemIcon.setImageURI(Uri.EMPTY);
        }

        // Only when both names are null does the row get a fixed placeholder title instead of the
        // first and last name joined by a space.
        if (itemPerson.getFirstName() == null && itemPerson.getLastName() == null){
            recyclerViewHolder.itemTitle.setText("Группа/Публик");
        } else {
            recyclerViewHolder.itemTitle.setText(itemPerson.getFirstName() + " " + itemPerson.getLastName());
        }
    }

    @Override
    public int getItemCount() {
        return recentProfiles.size();
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.navigation_view_sub_item, viewGroup, false);

        final NavigationViewHolder nvh = new NavigationViewHolder(context, itemView, new NavigationViewHolder.INavigationViewHolderClick() {
            @Override
            public void onItemClick(int position) {
                final Intent personProfileIntent = new Intent(context, ProfileMaterialActivity.class);
                // position comes from the holder's getLayoutPosition, so it indexes the list as
                // currently laid out; the id is sent under the "userId" key.
                personProfileIntent.putExtra("userId", recentProfiles.get(position).getUserId());
                Utils.startActivity((Activity) context, personProfileIntent);
            }
        });

        return nvh;
    }
}
