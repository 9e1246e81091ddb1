/*
 * Shows a list of people as rows of name and avatar, and opens a profile screen with the tapped
 * person's user id. Avatars load through Picasso at a fixed square size, center-cropped and with
 * rounded corners; every row shares one transformation instance and the pixel size computed once
 * in the constructor. Row taps arrive from PersonViewHolder as layout positions and index the same
 * list used for binding.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eu.alvatia.citylife.Person;
import eu.alvatia.citylife.ProfileMaterialActivity;
import eu.alvatia.citylife.R;
import eu.alvatia.citylife.utils.Utils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PersonAdapter extends RecyclerView.Adapter<PersonViewHolder> {

    private Context context;
    private List<Person> people;
    private int avatarSize;

    public PersonAdapter(Context context, List<Person> people){
        this.context = context;
        this.people = people;
        // Computed once from 36 dp, so every avatar request is resized to the same pixel square.
        this.avatarSize = Utils.convertDpToPixel(36f, context);
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    /**
     * Corner radius 20 with zero margin; this one instance is reused for every row's load.
     */
    private RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0);
    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        personViewHolder.userName.setText(people.get(i).getFirstName() + " " + people.get(i).getLastName());
        // The loading drawable shows until the 100px photo arrives; a failed load is only logged.
        Picasso.with(context)
                .load(people.get(i).getPhoto100())
                .transform(transformation)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .placeholder(context.getResources().getDrawable(R.drawable.loading))
                .into(personViewHolder.avatar, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Log.e("Picasso", "Error loading image");
                    }
                });
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.person_item, viewGroup, false);

        return new PersonViewHolder(context, itemView, new PersonViewHolder.IPersonViewHolderClick() {
            @Override
            public void onPersonClick(int position) {
                Log.d(PersonAdapter.this.getClass().toString(), "Person tapped");
                final Intent personProfileIntent = new Intent(context, ProfileMaterialActivity.class);
                personProfileIntent.putExtra("userId", people.get(position).getUserId());
                // Started straight from the stored context, with the user id under the "userId"
                // key.
                context.startActivity(personProfileIntent);
            }
        });
    }
}
