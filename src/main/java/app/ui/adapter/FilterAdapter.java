/*
 * Base class for the searchable adapters. Subclasses give a layout, the text to search and how to
 * bind one item; this class does counting, row types, view creation and filtering. Every
 * position-based method reads shown when a search is active and list otherwise. A null item is the
 * loading row: it gets its own layout and is never bound or matched.
 */
package app.ui.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shared part of the searchable list adapters: the list the screen holds, the rows a search
 * leaves, and the loading row that a null item in the list stands for.
 */
public abstract class FilterAdapter<T> extends RecyclerView.Adapter<FilterAdapter.Row> implements Filterable {

    /**
     * A null item gives TYPE_LOADING and any other item gives TYPE_ITEM.
     */
    static final int TYPE_ITEM = 0, TYPE_LOADING = 1;
    /**
     * loadImage appends a MediaStore album id to this base.
     */
    static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    Context context;
    // The screen's own list; the screen appends to it and filtering never changes it.
    ArrayList<T> list;
    // The rows left by the search text, or null while there is no search text.
    ArrayList<T> shown;
    Filter filter;

    FilterAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    // Row layout of one item.
    abstract int rowLayout();

    // The text the search is matched against.
    abstract String textOf(T item);

    abstract void bind(Row row, T item);

    T shownItem(int position) {
        // For example, with 10 items in list and 3 matches, position 2 reads shown.get(2), the
        // third match, not list.get(2).
        return shown == null ? list.get(position) : shown.get(position);
    }

    @Override
    public int getItemCount() {
        return shown == null ? list.size() : shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The separate view type keeps RecyclerView from reusing a loading row's view for an item
        // row, or the other way round.
        return shownItem(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOADING ? R.layout.row_loading : rowLayout();
        return new Row(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        T item = shownItem(position);
        // The loading row has nothing to bind.
        if (item != null) {
            bind(row, item);
        }
    }

    /**
     * Matches the text, ignoring case, against each item's title or name. One Filter per adapter,
     * so a later query replaces one still pending.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    FilterResults results = new FilterResults();
                    // The query is trimmed and lowercased, and so is the item text, so "  ROCK "
                    // matches a name containing "Rock".
                    String query = text.toString().trim().toLowerCase();
                    // An empty query leaves results.values null, which publishResults turns into
                    // shown = null, bringing back the full list with its loading row.
                    if (!query.isEmpty()) {
                        ArrayList<T> matches = new ArrayList<>();
                        // performFiltering runs on a worker thread, so it walks a copy of list
                        // taken at this point.
                        for (T item : new ArrayList<>(list)) {
                            // Null items, and items whose text is null, never match, so the
                            // loading row disappears during a search.
                            String itemText = item == null ? null : textOf(item);
                            if (itemText != null && itemText.toLowerCase().contains(query)) {
                                matches.add(item);
                            }
                        }
                        results.values = matches;
                        results.count = matches.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    // Runs on the UI thread; the whole set is redrawn from the new rows.
                    shown = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Local songs and albums carry their MediaStore album id as image; the others a URL or a
     * file URI.
     */
    public static void loadImage(ImageView view, String image) {
        Uri uri = null;
        // A digit string such as "42" is taken as a MediaStore album id and becomes ALBUM_ART with
        // 42 appended; anything else is parsed as a URI. A null or empty image leaves uri null.
        if (image != null && !image.isEmpty()) {
            uri = TextUtils.isDigitsOnly(image) ? ContentUris.withAppendedId(ALBUM_ART, Long.parseLong(image)) : Uri.parse(image);
        }
        // The placeholder is set on every call, so a recycled row shows it, not the previous row's
        // picture, until the new image arrives.
        Picasso.get().load(uri).placeholder(R.drawable.placeholder_song).into(view);
    }

    /**
     * The views of every row layout; those a layout lacks stay null.
     */
    public static class Row extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        ImageView image;
        /**
         * In row_select_song mark is cast to a CheckBox; in row_song its visibility marks the
         * playing song.
         */
        View mark;

        Row(View view) {
            super(view);
            // findViewById gives null for ids the layout lacks; the loading row is never bound, so
            // its null views are never touched.
            title = view.findViewById(R.id.tv_row_title);
            subtitle = view.findViewById(R.id.tv_row_subtitle);
            image = view.findViewById(R.id.iv_row_image);
            mark = view.findViewById(R.id.v_row_mark);
        }
    }
}
