/*
 * Holds one style list shared across the process and fills it from a bundled JSON file. initialize
 * or loadData reads and parses the file on a new thread, then posts the result to the main looper.
 * There groups and requestInterval are swapped in only if the first group has at least one item;
 * otherwise the old values stay. Readers on the main thread therefore never see a half-built list.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of art styles, read from the bundled file assets/prisma/styles.json:
 * {"requestInterval": seconds, "groups": [{"items": [{"resId", "title", "icon", "defaultAlpha"}]}]}.
 * groups is empty until a load succeeds and is replaced on the main thread.
 */
public class ContextManager {

    private static final String TAG = "ContextManager";
    private static final String STYLE_LIST_ASSET = "prisma/styles.json";

    /**
     * Created lazily by getInstance; the Context passed there is not stored.
     */
    private static ContextManager instance;

    /** Never null; empty until the style list has been loaded. */
    public List<PrismaGroup> groups = new ArrayList<PrismaGroup>();
    /** Least wait, in seconds, before a second or later style result is shown. */
    public float requestInterval = 2.0f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ContextManager() {
    }

    public static synchronized ContextManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    /**
     * Starts loading the style list in the background when it is not loaded yet, so that the
     * handle screen finds it ready.
     */
    public void initialize(Context context) {
        // Only the current list is checked, so a call made while an earlier load is still running
        // starts a second load.
        if (groups.size() == 0) {
            loadData(context, null);
        }
    }

    /**
     * Reads the style list on a worker thread, then replaces groups and calls the callback (if
     * any) on the main thread. success is false when the file is missing, unreadable or holds no
     * style.
     */
    public void loadData(Context context, final DataLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PrismaGroup> loaded = null;
                // Starts from the current interval, so a file without requestInterval keeps it.
                float interval = requestInterval;
                try {
                    JSONObject root = VideoStickerLoader.readAssetJson(STYLE_LIST_ASSET);
                    if (root != null) {
                        interval = (float) root.optDouble("requestInterval", requestInterval);
                        loaded = parseGroups(root.optJSONArray("groups"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "style list not loaded", e);
                }
                // Copied into finals so the posted Runnable can capture them.
                final List<PrismaGroup> result = loaded;
                final float resultInterval = interval;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A file whose first group has no items counts as failed, even if later
                        // groups have items.
                        boolean success = result != null && result.size() > 0 && result.get(0).items.size() > 0;
                        if (success) {
                            groups = result;
                            requestInterval = resultInterval;
                        }
                        if (callback != null) {
                            callback.onLoaded(success);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one PrismaGroup per array entry, in file order; a null array yields an empty list,
     * which loadData treats as a failure.
     */
    private static List<PrismaGroup> parseGroups(JSONArray array) throws Exception {
        List<PrismaGroup> list = new ArrayList<PrismaGroup>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject groupJson = array.getJSONObject(i);
            PrismaGroup group = new PrismaGroup();
            JSONArray itemsJson = groupJson.optJSONArray("items");
            if (itemsJson != null) {
                for (int j = 0; j < itemsJson.length(); j++) {
                    JSONObject itemJson = itemsJson.getJSONObject(j);
                    PrismaItem item = new PrismaItem();
                    // resId is required: getInt throws when it is missing or not a number, which
                    // aborts the whole parse, gets logged and reports success false.
                    item.resId = itemJson.getInt("resId");
                    // title and icon default to empty text, and defaultAlpha to 1.0, when absent.
                    item.title = itemJson.optString("title", "");
                    item.icon = itemJson.optString("icon", "");
                    item.defaultAlpha = itemJson.optDouble("defaultAlpha", 1.0);
                    group.items.add(item);
                }
            }
            list.add(group);
        }
        return list;
    }
}
