/*
 * Binds artist rows into the shared grid layout, with name and image shown and the subtitle
 * hidden; searches match the artist name.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.model.Artist;

/**
 * Grid of the device's artists by name. The screen takes taps from the RecyclerView, so getItem
 * reads the shown row.
 */
public class ArtistAdapter extends FilterAdapter<Artist> {

    // online: where the artists come from; only device artists are listed.
    public ArtistAdapter(Context context, ArrayList<Artist> artists, Boolean online) {
        super(context, artists);
    }

    public Artist getItem(int position) {
        // Reads the shown row, so during a search the position counts matches only.
        return shownItem(position);
    }

    @Override
    int rowLayout() {
        return R.layout.row_grid;
    }

    @Override
    String textOf(Artist artist) {
        return artist.getName();
    }

    @Override
    void bind(Row row, Artist artist) {
        row.title.setText(artist.getName());
        // Artists have no second line, so the subtitle view of row_grid is hidden.
        row.subtitle.setVisibility(View.GONE);
        loadImage(row.image, artist.getImage());
    }
}
