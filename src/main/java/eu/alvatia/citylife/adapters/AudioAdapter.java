/*
 * Lists a post's audio tracks in a RecyclerView, each as one "artist - title" text row. A tap
 * anywhere on a row goes to the IAudioAdapterClick listener given to the constructor, along with
 * the row view and its layout position; the adapter itself does nothing with the tap.
 */
package eu.alvatia.citylife.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.alvatia.citylife.R;
import eu.alvatia.citylife.objects.getwall.realm.Audio;

import java.util.List;

/**
 * A post's audio tracks, one "artist - title" row each; a tap goes to the listener.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    private Context context;
    /**
     * The list passed by the caller is kept as is, not copied; the count and the rows are read
     * from it on every call.
     */
    private List<Audio> audios;
    private IAudioAdapterClick listener;

    public AudioAdapter(Context context, List<Audio> audios, IAudioAdapterClick listener) {
        this.context = context;
        this.audios = audios;
        this.listener = listener;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        Audio audio = audios.get(position);
        // An artist "A" and a title "B" show as "A - B"; a null field prints as "null" through
        // string concatenation.
        holder.track.setText(audio.getArtist() + " - " + audio.getTitle());
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView track;

        AudioViewHolder(View v) {
            super(v);
            track = (TextView) v.findViewById(R.id.trackTextView);
            // The listener goes on the whole row, so a tap on any part of it counts.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the row's place in the current layout, which can differ from
            // its adapter position while an update is still pending.
            listener.onTrackClick(v, getLayoutPosition());
        }
    }

    public interface IAudioAdapterClick {
        void onTrackClick(View v, int position);
    }
}
