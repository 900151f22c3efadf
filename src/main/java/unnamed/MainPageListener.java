/*
 * Receives the tapped view and the page name as plain text.
 */
package unnamed;

import android.view.View;

/**
 * Told which item of the home screen's main page was tapped. The page is one of "paintlab",
 * "livesticker", "instamag", "sticker", "dualface" and "cosplay".
 */
public interface MainPageListener {

    void onMainPageItemClicked(View view, String virtualPage);
}
