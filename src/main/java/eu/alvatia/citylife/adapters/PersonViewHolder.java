/*
 * Holds a person row's avatar and name views and forwards a tap anywhere on the row to the
 * adapter's callback as the row's layout position, leaving the adapter to map it to a person.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.alvatia.citylife.R;

public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private IPersonViewHolderClick listener;
    protected ImageView avatar;
    protected TextView userName;

    public PersonViewHolder(Context context, View v, IPersonViewHolderClick listener) {
        super(v);
        this.context = context;
        this.listener = listener;
        this.avatar = (ImageView) v.findViewById(R.id.userAvatar);
        this.userName = (TextView) v.findViewById(R.id.userNameTextView);

        v.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The listener given to the constructor is called on every tap, so it must not be null.
        listener.onPersonClick(getLayoutPosition());
    }
    public interface IPersonViewHolderClick {
        public void onPersonClick(int position);
    }
}
