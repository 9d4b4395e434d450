/*
 * LoadSongsTask calls onStarted first, and calls onFinished after storing any new details.
 */
package app.ui.listener;

/**
 * Progress of a request that fills shared state, such as the app details. Status "1" means success.
 */
public interface LoadSongsListener {
    void onStarted();

    void onFinished(String status);
}
