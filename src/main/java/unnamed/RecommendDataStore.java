/*
 * Builds one shared list of recommend rows on first use: getInstance creates the store and parses
 * the asset JSON into RecommendFuncInfo objects, and every later call returns that same list. The
 * asset is never read again in the same process, so the public items list is the only copy callers
 * see and change.
 */
package unnamed;

import android.util.Log;

import com.brinedor.recommendapp.RecommendFuncInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rows of the home screen's recommend list, read once from the bundled asset
 * recommend/recommend.json: {"data":[{"functype":500,"sourceId":"","title":"...","icon":"assets/..."},...]}.
 * A missing or broken file leaves the list empty.
 */
public class RecommendDataStore {

    private static final String TAG = "RecommendDataStore";
    private static final String ASSET_PATH = "recommend/recommend.json";

    private static RecommendDataStore instance;

    public ArrayList<RecommendFuncInfo> items = new ArrayList<>();

    /**
     * Synchronized so two threads asking at once cannot both load; the second waits and receives
     * the already filled store.
     */
    public static synchronized RecommendDataStore getInstance() {
        if (instance == null) {
            instance = new RecommendDataStore();
            instance.loadItems();
        }
        return instance;
    }

    private void loadItems() {
        JSONObject root = VideoStickerLoader.readAssetJson(ASSET_PATH);
        if (root == null) {
            return;
        }
        try {
            JSONArray data = root.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                RecommendFuncInfo info = new RecommendFuncInfo();
                // getInt throws for a row without a numeric functype, and the catch below then
                // empties the whole list, not only that row; the other keys fall back to "" or,
                // for icon, to null.
                info.functype = item.getInt("functype");
                info.sourceId = item.optString("sourceId", "");
                info.title = item.optString("title", "");
                info.iconPath = item.optString("icon", null);
                items.add(info);
            }
        } catch (Exception e) {
            Log.e(TAG, "recommend list not read", e);
            items.clear();
        }
    }
}
