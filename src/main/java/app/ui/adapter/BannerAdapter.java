/*
 * Lists home banners in the shared grid layout, reusing FilterAdapter.Row and its static
 * loadImage, but with no search and no loading row. The list is held by reference, so the home
 * screen must notify this adapter after it changes the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.FreeAll.MusicCountry.R;

import java.util.ArrayList;

import app.ui.item.ItemBanner;

/**
 * The home screen's banners: image and name. Home takes taps from the RecyclerView.
 */
public class BannerAdapter extends RecyclerView.Adapter<FilterAdapter.Row> {

    Context context;
    ArrayList<ItemBanner> banners;

    public BannerAdapter(Context context, ArrayList<ItemBanner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getItemCount() {
        // Every position is a banner; there is no separate row type for loading here.
        return banners.size();
    }

    @Override
    public FilterAdapter.Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterAdapter.Row(LayoutInflater.from(context).inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterAdapter.Row row, int position) {
        ItemBanner banner = banners.get(position);
        row.title.setText(banner.getName());
        // Banners have a name only, so the subtitle of row_grid is hidden.
        row.subtitle.setVisibility(View.GONE);
        FilterAdapter.loadImage(row.image, banner.getImage());
    }
}
