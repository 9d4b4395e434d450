/*
 * Lets the user tick songs in a plain list with no search and no loading row. The selection is a
 * set of positions: taps toggle it, selectAll resets it, and getSelectedSongs turns it back into
 * songs in list order.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.ui.callback.AdapterCallback;
import app.ui.model.Song;

/**
 * Song rows with a check box; a tap toggles the song and tells the callback its position.
 */
public class SelectSongAdapter extends RecyclerView.Adapter<FilterAdapter.Row> {

    Context context;
    ArrayList<Song> songs;
    AdapterCallback callback;
    // Positions of the selected songs.
    HashSet<Integer> selected = new HashSet<>();

    public SelectSongAdapter(Context context, ArrayList<Song> songs, AdapterCallback callback, String type) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    // The selected songs in list order.
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> result = new ArrayList<>();
        // With six songs and selected {4, 1}, the loop returns song 1 and then song 4, because it
        // walks the list and not the set.
        for (int i = 0; i < songs.size(); i++) {
            if (selected.contains(i)) {
                result.add(songs.get(i));
            }
        }
        return result;
    }

    public void selectAll(boolean select) {
        // Clearing first means false leaves nothing selected and true refills the set from empty.
        selected.clear();
        if (select) {
            for (int i = 0; i < songs.size(); i++) {
                selected.add(i);
            }
        }
        // Redraws everything so every check box matches the new set.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public FilterAdapter.Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterAdapter.Row(LayoutInflater.from(context).inflate(R.layout.row_select_song, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterAdapter.Row row, final int position) {
        Song song = songs.get(position);
        row.title.setText(song.getTitle());
        row.subtitle.setText(song.getArtist());
        FilterAdapter.loadImage(row.image, song.getImage());
        ((CheckBox) row.mark).setChecked(selected.contains(position));
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the position was not selected, so the pair toggles it.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                // The set is already updated when the callback runs, so getSelectedCount includes
                // this tap.
                notifyItemChanged(position);
                callback.onItemClick(position);
            }
        });
    }
}
