/*
 * An album entry of the photo selector: an id, a name and a list of photos. The first item of the
 * list is treated as the newest photo and is used as the cover.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A photo album (a media-store bucket, or all photos), newest photo first.
 */
public class PrismaAlbum extends PrismaMediaItem {

    /** Id of the album that holds every photo. */
    public static final long ALL_PHOTOS_ID = -1;

    private final long id;
    private String name;
    /**
     * Kept in newest-first order, because getCover takes index 0. getItems hands out this same
     * list and setItems keeps the list it is given, so changes made by a caller show up here.
     */
    private ArrayList<PrismaImageItem> items = new ArrayList<PrismaImageItem>();

    public PrismaAlbum(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PrismaImageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PrismaImageItem> items) {
        this.items = items;
    }

    /** The newest photo, shown as the album's cover; null for an empty album. */
    public PrismaImageItem getCover() {
        return items.isEmpty() ? null : items.get(0);
    }
}
