/*
 * HomeDataTask calls onLoadStart before the request and onLoadFinished afterwards; with status "0"
 * the lists hold whatever was parsed before the failure.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.item.ItemBanner;
import app.ui.item.ItemHomeCategory;
import app.ui.model.EqualizerEvent;
import app.ui.model.Song;

/**
 * Progress of the home request. Status "1" means success.
 */
public interface HomeDataListener {
    void onLoadStart();

    void onLoadFinished(String status, ArrayList<ItemBanner> banners, ArrayList<EqualizerEvent> albums, ArrayList<ItemHomeCategory> categories, ArrayList<Song> songs);
}
