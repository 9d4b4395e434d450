/*
 * Holds one home banner as HomeDataTask parses it. The fields are set once by the constructor, and
 * getSongs returns the task's own list, so a change to that list is seen by everyone holding the
 * banner.
 */
package app.ui.item;

import java.util.ArrayList;

import app.ui.model.Song;

/**
 * A home banner with the songs it opens.
 */
public class ItemBanner {

    private final String id, name, image;
    private final ArrayList<Song> songs;

    public ItemBanner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
