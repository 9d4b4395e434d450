/*
 * Has a single method, so a screen can give it as an anonymous class or a lambda.
 */
package app.ui.callback;

/**
 * What CategoryController.playSong hands a click to: the position in the screen's list and a type
 * tag the screen chose.
 */
public interface ItemClickCallback {
    void onItemClick(int position, String type);
}
