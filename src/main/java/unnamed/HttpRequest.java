/*
 * Runs one POST per call on a new thread. The address is rewritten on the caller's thread, the
 * entity is streamed through a counting stream, the reply is read fully into memory, and every
 * callback is posted to the main Looper. Upload and reply each get their own ProgressReporter, so
 * onProgress climbs once for the upload and again for the reply. The timeouts are read by the
 * worker thread, so set them before post.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a worker thread and reports to a ByteResponseHandler on the main thread.
 *
 * The address given is used as it is unless the SharedPreferences file "server_address" holds a
 * replacement for its origin: key = the origin in the code (e.g. "http://upload.example"), value =
 * the origin to use instead (e.g. "http://127.0.0.1:8080"). The rest of the address is kept.
 */
public class HttpRequest {

    public static final String ADDRESS_PREFS = "server_address";

    /**
     * 15 seconds each by default, in milliseconds as HttpURLConnection takes them.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    /**
     * POSTs the entity (its own Content-Type and length) to url. Any HTTP answer goes to
     * onSuccess with its status; a failed connection or transfer goes to onFailure.
     */
    public void post(Context context, String url, final HttpEntity entity, final ByteResponseHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Resolved on the caller's thread before the worker starts, so the SharedPreferences read
        // happens there.
        final String address = resolveAddress(context, url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted before any network work. The main Handler runs posts in order, so onStart
                // always comes before progress, onSuccess or onFailure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    Header contentType = entity.getContentType();
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType.getValue());
                    }
                    long length = entity.getContentLength();
                    // A known length that fits an int uses fixed-length streaming. An unknown
                    // length (-1) or one over Integer.MAX_VALUE is sent chunked, where 0 picks the
                    // default chunk size. Either way the connection does not buffer the whole body
                    // first.
                    if (length >= 0 && length <= Integer.MAX_VALUE) {
                        connection.setFixedLengthStreamingMode((int) length);
                    } else {
                        connection.setChunkedStreamingMode(0);
                    }
                    OutputStream out = new ProgressOutputStream(connection.getOutputStream(), length, mainHandler, handler);
                    entity.writeTo(out);
                    // Closing ends the request body before getResponseCode reads the answer.
                    out.close();

                    final int status = connection.getResponseCode();
                    // For 400 and above the body comes from the error stream, which can be null.
                    // readBody then returns an empty array, and onSuccess still gets the status.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    // getContentLength gives -1 when unknown, and the reply then reports no
                    // progress.
                    final byte[] body = readBody(in, connection.getContentLength(), mainHandler, handler);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(status, body);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Status 0 marks a failure with no HTTP answer; a response with any
                            // code goes to onSuccess instead.
                            handler.onFailure(0, String.valueOf(e));
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The address with its origin replaced by the setting in "server_address", if there is one.
     */
    static String resolveAddress(Context context, String url) {
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        SharedPreferences prefs = context.getSharedPreferences(ADDRESS_PREFS, Context.MODE_PRIVATE);
        String replacement = prefs.getString(origin, null);
        if (replacement == null || replacement.length() == 0 || !url.startsWith(origin)) {
            return url;
        }
        return replacement + url.substring(origin.length());
    }

    /**
     * A null stream, as when there is no error body, gives an empty array; a non-null stream is
     * always closed.
     */
    private static byte[] readBody(InputStream in, int total, Handler mainHandler, ByteResponseHandler handler) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            ProgressReporter reporter = new ProgressReporter(total, mainHandler, handler);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                reporter.add(len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Posts onProgress to the main thread each time another whole percent is done. Reports
     * nothing when the total is unknown.
     */
    private static class ProgressReporter {
        private final long total;
        private final Handler mainHandler;
        private final ByteResponseHandler handler;
        private long done = 0;
        private long lastPercent = -1;

        ProgressReporter(long total, Handler mainHandler, ByteResponseHandler handler) {
            this.total = total;
            this.mainHandler = mainHandler;
            this.handler = handler;
        }

        void add(long count) {
            done += count;
            // A total of 0 or less means unknown, and this return also avoids dividing by zero
            // below; done still accumulates.
            if (total <= 0) {
                return;
            }
            // Whole percents, so there are at most 101 posts: a total of 20000 with 8192-byte
            // chunks gives 40, 81 and 100, one post each.
            long percent = done * 100 / total;
            if (percent != lastPercent) {
                lastPercent = percent;
                // Copied because done keeps changing on the worker thread before the posted call
                // runs.
                final long doneNow = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(doneNow, total);
                    }
                });
            }
        }
    }

    private static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressReporter reporter;

        ProgressOutputStream(OutputStream out, long total, Handler mainHandler, ByteResponseHandler handler) {
            super(out);
            reporter = new ProgressReporter(total, mainHandler, handler);
        }

        /**
         * Overridden because FilterOutputStream's default writes a block one byte at a time
         * through write(int); this passes the block through in one call and counts it once.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            reporter.add(len);
        }

        /**
         * Single-byte writes count 1 each, so progress stays right whichever form of write the
         * entity uses.
         */
        @Override
        public void write(int b) throws IOException {
            out.write(b);
            reporter.add(1);
        }
    }
}
