/*
 * Supplies the starting collage settings as three separate lookups: the compose type, the first
 * layout that FixComposeResourceManager lists for that type and photo count, and a white frame.
 */
package unnamed;

import android.graphics.Color;

import com.calmedex.model.res.TFrameItemInfo;
import com.calmedex.model.res.collage.TPhotoCollageComposeInfo;
import com.calmedex.service.collage.FixComposeResourceManager;

import java.util.List;

/**
 * The collage a two-photo swap starts with: square, the first layout for the photo count, a
 * white frame.
 */
public class ComposeDefaults {

    public static FixComposeResourceManager.FixComposeType getComposeType() {
        return FixComposeResourceManager.FixComposeType.COMPOSE_11;
    }

    public static TPhotoCollageComposeInfo getComposeInfo(FixComposeResourceManager.FixComposeType type, int photoCount) {
        List<TPhotoCollageComposeInfo> infos = FixComposeResourceManager.getComposeInfos(type, photoCount);
        // Null when the manager lists no layout for that type and count, so callers must check
        // before using it.
        return infos.isEmpty() ? null : infos.get(0);
    }

    public static TFrameItemInfo getFrameInfo() {
        return new TFrameItemInfo(Color.WHITE);
    }
}
