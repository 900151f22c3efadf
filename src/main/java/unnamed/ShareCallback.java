/*
 * Callback for share-target taps; the view is passed along so one listener can serve several rows.
 */
package unnamed;

import com.brinedor.share.ShareScrollView;

/**
 * Told which share target was tapped in a ShareScrollView, by the slot's key (e.g. "sync_facebook",
 * "sync_more").
 */
public interface ShareCallback {

    void onShareSelected(String key, ShareScrollView view);
}
