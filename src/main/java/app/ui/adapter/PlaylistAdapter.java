/*
 * Playlist grid on FilterAdapter that handles taps itself and tells the screen when the list
 * changes. Taps and getItem both use positions in the screen's full list, not in the filtered
 * rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.callback.AdapterCallback;
import app.ui.model.Playlist;

/**
 * Grid of playlists: cover and name. A tap tells the callback the position in the screen's list,
 * and getItem reads that list, so a tap on a filtered row opens that playlist.
 */
public class PlaylistAdapter extends FilterAdapter<Playlist> {

    AdapterCallback callback;

    // online: "My playlists" or the offline playlists; both show alike.
    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, AdapterCallback callback, Boolean online) {
        super(context, playlists);
        this.callback = callback;
        // The screen's empty view follows the list's changes.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Fires on notifyDataSetChanged, which includes each published search; this is the
                // only method overridden, so item-range notifications do not reach the callback.
                PlaylistAdapter.this.callback.onDataChanged();
            }
        });
    }

    public Playlist getItem(int position) {
        // Reads list, not shown, so it matches the index the tap handler sends.
        return list.get(position);
    }

    @Override
    int rowLayout() {
        return R.layout.row_grid;
    }

    @Override
    String textOf(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    void bind(Row row, final Playlist playlist) {
        row.title.setText(playlist.getName());
        row.subtitle.setVisibility(View.GONE);
        // The cover comes from the fourth details entry through getImage.
        loadImage(row.image, playlist.getImage());
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playlist does not override equals, so indexOf finds this same object; if it
                // appears twice, the first index is sent.
                callback.onItemClick(list.indexOf(playlist));
            }
        });
    }
}
