/*
 * Screens implement this; the song and playlist adapters send full-list positions to it.
 */
package app.ui.callback;

/**
 * Row clicks of a list adapter, and changes the adapter made to its own list.
 */
public interface AdapterCallback {
    void onItemClick(int position);

    void onDataChanged();
}
