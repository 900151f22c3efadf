/*
 * Turns one group object from the JSON into display names, a tile icon and a list of face-swap
 * entries that all carry the group's id. groupId and the name fields belong to MaterialInfo. parse
 * can be called again on the same object: it overwrites the fields and empties the list before
 * refilling it.
 */
package unnamed;

import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One group of face-swap pictures (e.g. characters or scenes) from newfaceswap.json, shown as one
 * tile of the role gallery. iconUrl is the tile picture: an "assets/..." path, a file path or an
 * http address.
 */
public class FaceSwapGroupInfo extends MaterialInfo {
    public String groupName;
    public String iconUrl;
    public ArrayList<VideoStickerSwipeFaceInfo> swipeFaceInfos = new ArrayList<VideoStickerSwipeFaceInfo>();

    public FaceSwapGroupInfo() {
    }

    /**
     * Reads {"groupId","groupName","name","nameEn","nameCn","iconUrl","items":[...]}. Each item is
     * read by VideoStickerSwipeFaceInfo.initWithJson and takes the group id as its typeId.
     */
    public void parse(JSONObject json) {
        groupId = JsonHelper.getInt(json, "groupId");
        groupName = JsonHelper.getString(json, "groupName");
        // The name fallbacks chain: name falls back to groupName, and nameEn and nameCn fall back
        // to name, so a group with only groupName shows it in every language.
        name = JsonHelper.optString(json, "name", groupName);
        nameEn = JsonHelper.optString(json, "nameEn", name);
        nameCn = JsonHelper.optString(json, "nameCn", name);
        iconUrl = JsonHelper.getString(json, "iconUrl");

        // Without this clear, a second parse would append to the entries of the first.
        swipeFaceInfos.clear();
        JSONArray items = JsonHelper.getJSONArray(json, "items");
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = JsonHelper.getObjectAt(items, i);
            // A null entry is skipped, so the list can end up shorter than items.
            if (item == null) {
                continue;
            }
            VideoStickerSwipeFaceInfo info = new VideoStickerSwipeFaceInfo();
            info.initWithJson(item);
            // Set after initWithJson so the group id wins over any typeId the item itself sets.
            info.typeId = groupId;
            swipeFaceInfos.add(info);
        }
    }
}
