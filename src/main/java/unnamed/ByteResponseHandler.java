package unnamed;

/**
 * Callbacks of an HttpRequest, all called on the main thread.
 */
public abstract class ByteResponseHandler {

    /** The request is about to be sent. */
    public abstract void onStart();

    /**
     * Bytes sent (while uploading) or received (while downloading) so far out of total. Only
     * called when total is known and greater than 0.
     */
    public abstract void onProgress(long done, long total);

    /** The server answered; status is the HTTP status code and body the whole response body. */
    public abstract void onSuccess(int status, byte[] body);

    /** No answer: the connection or the transfer failed. status is 0. */
    public abstract void onFailure(int status, String description);
}
