/*
 * Serializable so a playlist can be put in an Intent or Bundle; the details list is kept by
 * reference.
 */
package app.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist. details holds image strings of its latest songs; index 3 is the cover.
 */
public class Playlist implements Serializable {

    private final String id, name;
    private final ArrayList<String> details;

    public Playlist(String id, String name, ArrayList<String> details) {
        this.id = id;
        this.name = name;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getDetails() {
        return details;
    }

    public String getImage() {
        // details needs at least four entries; with fewer, ArrayList.get throws
        // IndexOutOfBoundsException.
        return details.get(3);
    }
}
