/*
 * Keeps the two id lists as static state guarded by the class lock. The getters hand out copies,
 * so callers can neither change the lists nor see them change while iterating.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker locks of the live sticker camera. The lock list holds the ids (as strings) of the
 * stickers the pay configuration locks; the refresh-lock list the locked ones the user has come
 * across in the sticker list, which the capture button refuses to shoot with until bought.
 */
public class FilterOnlineHelper {

    private static final ArrayList<String> lockFaceList = new ArrayList<>();
    private static final ArrayList<String> refreshLockList = new ArrayList<>();

    /**
     * Replaces the lock list; null empties it.
     */
    public static synchronized void updateLockFaceList(ArrayList<String> lockIds) {
        // Cleared first so the new ids replace the old ones instead of merging with them.
        lockFaceList.clear();
        if (lockIds != null) {
            lockFaceList.addAll(lockIds);
        }
    }

    public static synchronized List<String> getLockFaceList() {
        return new ArrayList<>(lockFaceList);
    }

    public static synchronized void addRefreshLock(String resId) {
        // Repeats are ignored and nothing here removes entries, so the list only grows for the
        // life of the process.
        if (!refreshLockList.contains(resId)) {
            refreshLockList.add(resId);
        }
    }

    public static synchronized List<String> getRefreshLockList() {
        return new ArrayList<>(refreshLockList);
    }
}
