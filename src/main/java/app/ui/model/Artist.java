/*
 * Artist row shown by ArtistAdapter by name and image; the text "null" that local artists carry as
 * image goes to loadImage unchanged and is parsed as a URI.
 */
package app.ui.model;

/**
 * An artist; local artists carry the text "null" as image and thumb (thumb is shown nowhere, so
 * it is not kept).
 */
public class Artist {

    private final String id, name, image;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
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
}
