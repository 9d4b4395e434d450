/*
 * Holds id, name, image and artist, all set once in the constructor. AlbumsLoadTask fills it from
 * server album rows with an empty thumb, and AlbumAdapter shows name, artist and image. equals is
 * not overridden, so two instances are equal only when they are the same object.
 */
package app.ui.model;

/**
 * An album row, and also the sticky event the player posts when the playing song or its state
 * changes.
 */
public class EqualizerEvent {

    private final String id, name, image, artist;

    /**
     * thumb is shown nowhere, so it is not kept.
     */
    public EqualizerEvent(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.artist = artist;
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

    public String getArtist() {
        return artist;
    }
}
