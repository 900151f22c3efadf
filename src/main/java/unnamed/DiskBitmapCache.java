/*
 * Stores and reads bitmaps as files under one subdirectory of the app's external files directory,
 * or of its internal cache directory when the external one can't be reached. The constructor
 * resolves that directory once, and every load and save then joins the given name onto it, so
 * names must be valid file names. Loads and saves are synchronized on the instance, so one cache
 * never reads a file while it is writing another.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinedor.ad.StaticFlurryEvent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskBitmapCache {
    private String basePath = null;
    private String cacheDir;

    public DiskBitmapCache(Context context, String path) {
        this.cacheDir = createCacheDir(context, path);
    }

    /**
     * Returns the absolute path of the subdirectory, creating it along with any missing parents.
     * Returns null when neither base directory is available.
     */
    protected String createCacheDir(Context context, String cacheDir) {
        Context appContext = context.getApplicationContext();
        String cacheImageDir = null;
        // getExternalFilesDir can return null. In that case the exists() call throws, and control
        // goes to the fallback below, as it does for any other exception.
        try {
            File sdFileDir = appContext.getExternalFilesDir(null);
            if (!sdFileDir.exists()) {
                sdFileDir.mkdir();
            }
            cacheImageDir = sdFileDir.getAbsolutePath();
        } catch (Exception e) {
            // fall back to the internal cache directory
            StaticFlurryEvent.logException(e);
            File appCacheDir = appContext.getCacheDir();
            if (appCacheDir != null) {
                cacheImageDir = appCacheDir.getAbsolutePath();
            }
        }
        if (cacheImageDir != null) {
            cacheImageDir = cacheImageDir + "/" + cacheDir;
            new File(cacheImageDir).mkdirs();
        }
        return cacheImageDir;
    }

    /**
     * Joins the name onto the cache directory, so "abc" under "/base/root" gives "/base/root/abc".
     * With no directory it returns the empty string, which loadBitmap and saveBitmap both treat as
     * "do nothing".
     */
    private String resolvePath(String path) {

        String result = "";

        if (this.cacheDir != null) {
            result = this.cacheDir + "/" + path;
        }

        return result;
    }

    /**
     * Reads the whole file into memory and then decodes it. Returns null when there is no
     * directory, no file, bytes that don't decode, or any error; errors are logged rather than
     * thrown.
     */
    public synchronized Bitmap loadBitmap(String path) {
        Bitmap bm = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        String imgPath = resolvePath(path);
        if (imgPath != null && imgPath.length() != 0) {
            File file = new File(resolvePath(path));
            try {
                if (file.exists()) {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    while (true) {
                        int len = bis.read(buf);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buf, 0, len);
                    }
                    byte[] data = baos.toByteArray();
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Throwable th) {
                th.printStackTrace();
                StaticFlurryEvent.logException(th);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        StaticFlurryEvent.logException(e);
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        StaticFlurryEvent.logException(e);
                    }
                }
            }
            return bm;
        }
        return null;
    }

    /**
     * Writes the bitmap as a PNG, replacing any file with that name; PNG is lossless, so the
     * quality argument of 100 has no effect. I/O errors are logged and the call returns normally,
     * so the caller gets no signal that the save failed.
     */
    public synchronized void saveBitmap(String path, Bitmap bm) {
        String imgPath = resolvePath(path);
        if (!(imgPath == null || imgPath.length() == 0)) {
            File file = new File(resolvePath(path));
            try {

                file.createNewFile();
                FileOutputStream fout = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();

            } catch (IOException ie) {
                ie.printStackTrace();
                StaticFlurryEvent.logException(ie);

            }

        }

    }
}
