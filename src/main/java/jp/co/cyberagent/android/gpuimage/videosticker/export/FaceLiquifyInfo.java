package jp.co.cyberagent.android.gpuimage.videosticker.export;

/**
 * Settings for one liquify effect on a face region. The NONE constants mean no part and no effect.
 */
public class FaceLiquifyInfo {
    //脸部区域
    public enum LiquifyFacePart {
        Liquify_Face_NONE,
        Liquify_Face_EYES,
        Liquify_Face_MOUSE,
        Liquify_Face_NOSE,
        Liquify_Face_CHEEK,
        Liquify_Face_CHIN,
        LIQUIFY_FACE_FOREHEAD,
    }

    public enum LiquifyType {
        Liquify_NONE,
        Liquify_BULGE,
        Liquify_PINCH,
        Liquify_STRETCH,
        Liquify_SWIRL,
    }

    public LiquifyFacePart facePart;
    public LiquifyType type;
    public float posX;
    public float posY;
    public float radius;
    public float strength;

    /**
     * intensity starts at 1; every other field starts at 0 or null.
     */
    public int intensity = 1;
    public float angle;
    public float falloff;
    public float scale;
    public float ratio;

    // The values of one "faceliquify" entry, as VideoStickerLoader.parseFaceLiquifyInfo and the
    // built-in face-shape stickers of StickerRepository set them (key in brackets).
    public LiquifyType a;               // effect type
    public LiquifyFacePart b;           // face part (facepart)
    public float c;                     // radius (radius)
    public float d;                     // strength, negative shrinks (scale)
    public int f;                       // face index 1..5 (faceindex)
}
