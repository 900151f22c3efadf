/*
 * Archive entries are plain files named after their key, so read, write and delete all start from
 * archiveFile. The constructor creates the folder, and getDirectoryPath creates it again whenever
 * it has gone missing, so every file operation finds it in place.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A folder in the app's private files (files/<name>) that holds downloaded resources and, as an
 * ArchiveStorage, one UTF-8 file per archive key (<key>.archive). A write goes to a temporary
 * file first and then replaces the old archive, so a failed write leaves the old one.
 */
public class LocalStore implements ArchiveStorage {
    private static final String ARCHIVE_SUFFIX = ".archive";
    private final File directory;

    public LocalStore(Context context, String name) {
        directory = new File(context.getFilesDir(), name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Recreates the folder if something removed it after construction, so a later write does not
     * fail for lack of a parent folder.
     */
    public String getDirectoryPath() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * The key is used as the file name unchanged: key "feed" gives feed.archive in this folder.
     */
    private File archiveFile(String key) {
        return new File(getDirectoryPath(), key + ARCHIVE_SUFFIX);
    }

    @Override
    public Object read(String key, ArchiveOptions options) {
        File file = archiveFile(key);
        // A missing archive, or a folder in its place, reads as null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is held in memory and decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void write(String key, String value, ArchiveOptions options) throws IOException {
        File file = archiveFile(key);
        // The temporary file sits next to the archive, so the rename stays inside one folder.
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            // The stream is closed before the rename, so the full text is on disk before it
            // replaces the archive.
            out.close();
        }
        // If the rename fails, the temporary file is removed and the caller gets an IOException,
        // while the old archive stays in place.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot replace " + file);
        }
    }

    @Override
    public void delete(String key) {
        File file = archiveFile(key);
        // Deleting a key that has no archive does nothing.
        if (file.exists()) {
            file.delete();
        }
    }
}
