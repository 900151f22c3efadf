/*
 * Exactly one of the two methods runs for each request.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Outcome of a JsonRequest, reported on the thread that made it (see JsonRequest).
 */
public interface JsonCallback {
    /**
     * status is the 2xx code the server answered with.
     */
    void onSuccess(int status, JSONObject response);

    /**
     * status is the HTTP status, or 0 when no answer came or the answer was no JSON object.
     */
    void onFailure(int status, String err);
}
