/*
 * Holds the settings of one sticker video as public fields with no logic; the parser fills them,
 * and the items list starts empty so entries can be added without a null check.
 */
package unnamed;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

/**
 * One video of a live sticker: the clip file, its timing and size, how it reacts to the face
 * (touch action, follow type) and the items drawn with it. Filled by
 * VideoStickerLoader.parseStickerVideo.
 */
public class StickerAudioGroup {
    public int videoId;
    public float startTime;
    public float animTime;
    public int pixelWidth;
    public int pixelHeight;
    public String path;
    public boolean needTouch;
    public VideoStickerItemInfo.FACE_TOUCH_ACTION touchAction;
    public boolean useFollow;
    public VideoStickerItemInfo.FACE_FOLLOW_TYPE followType;
    public float followStartTime;
    public float followEndTime;
    public int playTimes;
    public ArrayList<VideoStickerItemInfo> items = new ArrayList<VideoStickerItemInfo>();
}
