/*
 * One media-store photo, with its id and content uri, as shown in the photo selector.
 */
package unnamed;

import android.net.Uri;

/**
 * A photo of the media store.
 */
public class PrismaImageItem extends PrismaMediaItem {

    private final long id;
    private final Uri uri;

    public PrismaImageItem(long id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }

    public long getId() {
        return id;
    }

    /** The photo's content uri in the media store. */
    public Uri getUri() {
        return uri;
    }
}
