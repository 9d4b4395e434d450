/*
 * AlbumsLoadTask calls onLoadStart before its request and onLoadFinished, on the UI thread,
 * afterwards.
 */
package app.ui.callback;

import java.util.ArrayList;

import app.ui.model.EqualizerEvent;

/**
 * Progress of one album page request. Status "1" means success.
 */
public interface AlbumsLoadCallback {
    void onLoadStart();

    void onLoadFinished(String status, ArrayList<EqualizerEvent> albums);
}
