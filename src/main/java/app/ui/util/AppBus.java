/*
 * Every caller gets the same process-wide default EventBus.
 */
package app.ui.util;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus of the app.
 */
public class AppBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
