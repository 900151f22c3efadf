/*
 * Each request() call starts one thread that opens the address, reads the whole body only for a
 * 2xx answer and parses it into a JSONObject. The outcome is held in three final values and
 * delivered as a single callback, either posted to the caller's Looper or run on the spot. The
 * timeout field is the only state that the caller and the worker share.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs a JSON object from an address on its own thread and reports it to a JsonCallback on the
 * thread that called request() when that thread has a Looper (the main thread in the app), else
 * on the request thread.
 */
public class JsonRequest {
    /**
     * In milliseconds, applied separately to connecting and to reading; 20000 is 20 seconds.
     */
    private int timeoutMs = 20000;

    public JsonRequest() {
    }

    /**
     * The worker reads this when it opens the connection, so a change only affects requests whose
     * fetch has not started yet.
     */
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void request(Context context, final String url, final JsonCallback callback) {
        // The Looper must be taken here, on the calling thread; on the new thread myLooper would
        // return null.
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, callback, handler);
            }
        }, "JsonRequest");
        thread.start();
    }

    private void fetch(String address, final JsonCallback callback, Handler handler) {
        int status = 0;
        JSONObject result = null;
        String error = null;
        try {
            // A malformed address throws MalformedURLException, which is an IOException, so it
            // reaches onFailure with status 0.
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("GET");
            try {
                status = conn.getResponseCode();
                // A non-2xx answer counts as a failure with its real status, and its body is not
                // read.
                if (status < 200 || status >= 300) {
                    error = "HTTP " + status + " for " + address;
                } else {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // The whole body is buffered and decoded as UTF-8; a top-level JSON array or
                    // any text that is not JSON throws JSONException.
                    result = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // The status keeps any value already read, so a stream error after a 200 reports 200.
            error = String.valueOf(e);
        } catch (JSONException e) {
            // A parse failure reports status 0 even though the server answered 2xx.
            status = 0;
            error = String.valueOf(e);
        }
        final int finalStatus = status;
        final JSONObject finalResult = result;
        final String finalError = error;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    callback.onFailure(finalStatus, finalError);
                } else {
                    callback.onSuccess(finalStatus, finalResult);
                }
            }
        };
        // Without a Looper the callback runs on the request thread itself.
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }
}
