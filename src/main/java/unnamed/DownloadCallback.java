/*
 * Progress interface: onStart first, onProgress updates, then either onSuccess with the whole body
 * or onFailure.
 */
package unnamed;

/**
 * Outcome of an HttpDownloader download, reported on the thread that started it (see
 * HttpDownloader).
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(long bytesWritten, long totalSize);

    void onSuccess(int statusCode, byte[] binaryData);

    /**
     * statusCode is the HTTP status, or 0 when no answer came.
     */
    void onFailure(int statusCode, String errorResponse);
}
