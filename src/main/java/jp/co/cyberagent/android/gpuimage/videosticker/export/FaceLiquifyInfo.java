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
}
