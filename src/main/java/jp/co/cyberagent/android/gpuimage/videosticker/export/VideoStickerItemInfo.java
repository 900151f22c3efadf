package jp.co.cyberagent.android.gpuimage.videosticker.export;

/**
 * Placement, look and frame state of one sticker. Every field is public and unchecked, so callers
 * keep the values consistent.
 */
public class VideoStickerItemInfo {
    public enum STICKERPOSITION {
        CENTER,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        LEFTTOP,
        LEFTBOTTOM,
        RIGHTTOP,
        RIGHTBOTTOM;
    }

    public enum STICKERFACEALIGN {
        FACEALIGN_CENTER,
        FACEALIGN_TOP,
        FACEALIGN_BOTTOM,
    }

    public enum STICKERFACETYPE {
        GENERAL,
        FACE_EYE,
        FACE_ERE,//耳环
        FACE_MOUTH,
        FACE_NOSE,
        FACE_CHEEK,
        FACE_MOUSTACHE,
        FACE_MEIXIN,
    }

    public enum FACE_FOLLOW_TYPE {
        FACE_FOLLOW_NONE,
        FACE_FOLLOW_MOUSE,
        FACE_FOLLOW_EYE,
        FACE_FOLLOW_HEAD
    }

    public enum FACE_TOUCH_ACTION {
        FACE_TOUCH_NONE,
        FACE_TOUCH_OPENMOUSE,
        FACE_TOUCH_BLINK,
        FACE_TOUCH_RAISEBROW,
        FACE_TOUCH_SHAKEHEAD,
        FACE_TOUCH_NOD
    }


    public STICKERPOSITION position;//大的对齐方式
    public STICKERFACETYPE faceType;
    public STICKERFACEALIGN faceAlign;

    public String path;
    public int stickerId;
    public float posX;
    public float posY;
    public float widthRatio;//宽度比（原始宽度比屏幕宽度）
    public float heightRatio;//高度比（原始高度比屏幕高度）
    public float depth;
    public float scale;
    public float alpha;
    public float rotation;
    /**
     * Starts at 1 and is ordered front to back.
     */
    public int layer = 1;//前~后
    public int frameCount;
    public int frameIndex;
    /**
     * These flags all start false, so a new item is not visible until visible is set.
     */
    public boolean locked;
    public boolean flipped;
    public boolean visible;

    public FACE_TOUCH_ACTION touchAction;

    /**
     * This is the frame window for the sticker; both bounds start at 0.
     */
    public int startFrame;
    public int endFrame;

    // The values of one "iteminfo" entry of a sticker's JSON, as VideoStickerLoader.parseStickerItem
    // fills them and the camera fragments read them (key in brackets).
    public int a;                       // item id (itemid)
    public STICKERPOSITION b;           // position on the frame (position)
    public STICKERFACETYPE c;           // face part it sticks to (facetype)
    public STICKERFACEALIGN d;          // alignment on that part (facealign)
    public float e;                     // margin (margin)
    public float f;                     // scale ratio, 1 when unset (ratio)
    public int g;                       // start x (startx)
    public int h;                       // start y (starty)
    public int i;                       // end x (endx)
    public int j;                       // end y (endy)
    public int k;                       // material start x (materialstartx)
    public int l;                       // material end x (materialendx)
    public boolean m;                   // needs a face action (needtouch)
    public FACE_TOUCH_ACTION n;         // the action (touchaction)
    public int o;                       // play count (playtimes)
    public int p;                       // display reason (displayreason)
    public boolean q;                   // has a sound (havesound)
    public String r;                    // sound file path (sound)
    public int s;                       // face index 1..5 (faceindex)
}
