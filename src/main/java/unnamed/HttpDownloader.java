/*
 * Runs each download on a new thread and sends onStart, then onProgress after every buffer read,
 * then onSuccess with the whole body or onFailure. All of these go through deliver, so they keep
 * their order on the caller's Looper. cancelled and the current connection are shared with
 * cancel(), which may run on another thread, hence both are volatile. Every delivered callback
 * rechecks the flag when it runs.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one address into memory (HTTP GET) on its own thread and reports to a
 * DownloadCallback on the thread that called download() when that thread has a Looper (the main
 * thread in the app), else on the download thread. A relative address (the bundled sticker
 * catalogue names its zips relative to the sticker server) is resolved against
 * ScreenSizeHelper.getVideoStickerUrl(), so the setting that points the sticker feed at a server
 * also points these downloads at it. After cancel() no further callback is made.
 */
public class HttpDownloader {
    private static final int TIMEOUT_MS = 20000;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;
    private Handler handler;

    public HttpDownloader() {
    }

    /**
     * The Handler is made here because this is the only point that runs on the caller's thread.
     */
    public void download(Context context, final String url, final DownloadCallback callback) {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, callback);
            }
        }, "HttpDownloader");
        thread.start();
    }

    /**
     * The flag is set before disconnecting, so the IOException that disconnect causes in a blocked
     * read ends in fail(), whose check then drops the callback. Callbacks already posted are
     * dropped the same way when they run.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * new URL throws for a string without a scheme, which is taken as the sign of a relative
     * address. Resolution follows URL rules: against a base path /stickers/list, the name a.zip
     * becomes /stickers/a.zip, so the base's last segment is replaced unless the base ends with a
     * slash. A malformed base throws out of here and reaches fail with status 0.
     */
    private static URL resolve(String address) throws MalformedURLException {
        try {
            return new URL(address);
        } catch (MalformedURLException relative) {
            return new URL(new URL(ScreenSizeHelper.getVideoStickerUrl()), address);
        }
    }

    private void deliver(Runnable call) {
        // Without a Looper on the calling thread, callbacks run inline on the download thread,
        // still in the same order.
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }

    private void fetch(String address, final DownloadCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onStart();
                }
            }
        });
        // Stays 0 until a response code arrives, so failures before that (bad address, no
        // connection) report 0 and later read errors report the real code.
        int status = 0;
        try {
            URL url = resolve(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Published in the volatile field so that cancel() on another thread can disconnect
            // it.
            connection = conn;
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            status = conn.getResponseCode();
            // Only 2xx counts as success; a 404, for example, disconnects and reports onFailure
            // with 404 and a message naming the status and the URL.
            if (status < 200 || status >= 300) {
                conn.disconnect();
                fail(callback, status, "HTTP " + status + " for " + url);
                return;
            }
            // This is -1 when the server sends no length, and onProgress then receives -1 as the
            // total.
            final long total = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                int n;
                // Cancellation is checked before each read. One onProgress is posted per read with
                // the running total: a 20000-byte body read in full buffers gives 8192, 16384 and
                // 20000.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    final long done = written;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                callback.onProgress(done, total);
                            }
                        }
                    });
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            final int okStatus = status;
            // The whole body is kept in memory and handed over in one piece.
            final byte[] body = out.toByteArray();
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onSuccess(okStatus, body);
                    }
                }
            });
        } catch (IOException e) {
            fail(callback, status, String.valueOf(e));
        } finally {
            // Cleared so that a later cancel() does not disconnect a finished connection.
            connection = null;
        }
    }

    private void fail(final DownloadCallback callback, final int status, final String error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // The same cancel check as every other callback, so nothing reaches the callback
                // after cancel().
                if (!cancelled) {
                    callback.onFailure(status, error);
                }
            }
        });
    }
}
