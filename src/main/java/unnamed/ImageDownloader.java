package unnamed;

/**
 * Type of PrismaHandleItemView's unused imageDownloader field; thumbnails are loaded by
 * PrismaImageWorker.
 */
public class ImageDownloader {
}
