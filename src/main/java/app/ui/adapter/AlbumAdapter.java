/*
 * Shows album rows in a grid through FilterAdapter: it gives the grid layout, matches searches
 * against the album name, and binds name, artist and cover. Positions are read through shownItem,
 * so while a search is active they count the filtered rows.
 */
package app.ui.adapter;

import android.content.Context;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.model.EqualizerEvent;

/**
 * Grid of albums (EqualizerEvent album rows): cover, name and artist. The screens take taps
 * from the RecyclerView, so getItem reads the shown row.
 */
public class AlbumAdapter extends FilterAdapter<EqualizerEvent> {

    // online: server albums (image URLs) or device albums (file URIs); both show alike.
    public AlbumAdapter(Context context, ArrayList<EqualizerEvent> albums, Boolean online) {
        super(context, albums);
    }

    /**
     * During a search getItem(0) is the first match, not the first album in the screen's list.
     */
    public EqualizerEvent getItem(int position) {
        return shownItem(position);
    }

    // The loading row, which spans the whole grid line.
    public boolean isFooter(int position) {
        // A null item never matches a search, so during a search this is false for every row.
        return shownItem(position) == null;
    }

    @Override
    int rowLayout() {
        return R.layout.row_grid;
    }

    @Override
    String textOf(EqualizerEvent album) {
        return album.getName();
    }

    @Override
    void bind(Row row, EqualizerEvent album) {
        row.title.setText(album.getName());
        row.subtitle.setText(album.getArtist());
        // The image may be a full URL or a file URI; loadImage parses both.
        loadImage(row.image, album.getImage());
    }
}
