/*
 * Category grid on FilterAdapter, where a null item at the end stands for the loading row while
 * the screen fetches the next page. The screen appends that null and later calls hideLoadingFooter
 * to drop it. Searches match the category name and skip the null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.model.Category;

/**
 * Grid of the server's categories. While the next page loads the screen appends a null, shown as
 * the loading row. The screen takes taps from the RecyclerView, so getItem reads the shown row.
 */
public class CategoriesAdapter extends FilterAdapter<Category> {

    public CategoriesAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }

    public Category getItem(int position) {
        return shownItem(position);
    }

    // The loading row, which spans the whole grid line.
    public boolean isHeader(int position) {
        // True only for the null loading row.
        return shownItem(position) == null;
    }

    // Drops the loading row (a null at the end of the list) once no page is coming.
    public void hideLoadingFooter() {
        int last = list.size() - 1;
        // last >= 0 is checked first, so an empty list is left alone; a list that ends in a real
        // category is also left alone.
        if (last >= 0 && list.get(last) == null) {
            list.remove(last);
            notifyDataSetChanged();
        }
    }

    @Override
    int rowLayout() {
        return R.layout.row_grid;
    }

    @Override
    String textOf(Category category) {
        return category.getName();
    }

    @Override
    void bind(Row row, Category category) {
        row.title.setText(category.getName());
        row.subtitle.setVisibility(View.GONE);
        loadImage(row.image, category.getImage());
    }
}
