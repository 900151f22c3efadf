/*
 * Values go in as Strings through write and come back typed as Object from read, and delete
 * removes a key.
 */
package unnamed;

import java.io.IOException;

/**
 * A keyed store of text archives (the saved sticker catalogue).
 */
public interface ArchiveStorage {
    /**
     * Returns the String last written under key, or null when there is none.
     */
    Object read(String key, ArchiveOptions options);

    void write(String key, String value, ArchiveOptions options) throws IOException;

    void delete(String key);
}
