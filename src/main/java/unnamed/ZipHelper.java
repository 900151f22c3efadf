/*
 * Writes byte arrays to files and unpacks archives entry by entry into a folder, making the parent
 * folders needed along the way.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Saves downloaded bytes and unpacks zip archives of resources.
 */
public class ZipHelper {

    /**
     * Writes data to path, replacing the file. Returns false when it cannot be written.
     */
    public static boolean writeToFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // The result of mkdirs is not checked here; if the folder is still missing, the
            // FileOutputStream below throws and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            // True only after both write and flush finished; a failing close in the finally block
            // is ignored.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Unpacks zipFile into destDir (created when missing), keeping the entry paths. An entry that
     * would land outside destDir, or a file with no zip entries, throws IOException.
     */
    public static void unzip(File zipFile, String destDir) throws Exception {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator keeps a sibling such as /data/out2 from passing a prefix test
        // meant for /data/out.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        int entries = 0;
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                entries++;
                File out = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named ../x resolves above
                // the folder and stops the unpack; files written before it remain.
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file of the same name is overwritten.
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // Reads only the current entry: zin reports -1 at the entry's end, and the
                    // next getNextEntry moves on.
                    while ((n = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zin.close();
        }
        // Counted for every entry, folders included, so an archive holding only folders passes; a
        // file that is not a zip yields no entries and fails here.
        if (entries == 0) {
            throw new IOException("no zip entries in " + zipFile);
        }
    }
}
