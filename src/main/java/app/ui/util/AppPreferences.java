/*
 * Wraps the private "settings" preferences file. Every instance reads and writes that same file,
 * so a change made through one is seen by the others.
 */
package app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings kept on the device.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // Notifications are on until the user turns them off.
    public boolean isNotificationOn() {
        return preferences.getBoolean("notification", true);
    }

    public void setNotification(boolean on) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean("notification", on).apply();
    }
}
