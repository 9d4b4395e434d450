/*
 * Song built by JsonLoader.songs for server rows, keeping only id, artist, url, image and title.
 * It is Serializable, so songs can travel in Intents. SongAdapter.isPlaying compares id and url
 * together because a local id can equal a server id. Every parameter is a String, so the order
 * matters: title is the eighth.
 */
package app.ui.model;

import java.io.Serializable;

/**
 * One song, online (url is the stream) or local (url is the file path, image the album id).
 */
public class Song implements Serializable {

    private final String id, artist, url, image, title;

    /**
     * The category, small image, duration, description, rating and count fields are shown
     * nowhere, so they are not kept.
     */
    public Song(String id, String categoryId, String categoryName, String artist, String url, String image, String imageSmall,
                String title, String duration, String description, String averageRating, String totalRate, String views, String downloads) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
