package unnamed;

/**
 * An entry of the photo selector: an album (PrismaAlbum) or a photo (PrismaImageItem).
 */
public abstract class PrismaMediaItem {
}
