/*
 * CategoriesLoadTask calls onLoadStart before its request and onLoadFinished on the UI thread
 * afterwards.
 */
package app.ui.callback;

import java.util.ArrayList;

import app.ui.model.Category;

/**
 * Progress of one category page request. Status "1" means success.
 */
public interface CategoriesLoadCallback {
    void onLoadStart();

    void onLoadFinished(String status, ArrayList<Category> categories);
}
