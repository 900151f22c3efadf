/*
 * Plain public fields with neutral defaults: opacity, brightness and scale start at 1.0 and
 * faceIndex at 1. faceModel only holds a reference back to this object and reads configPoints on
 * demand, so it reflects points assigned after construction.
 */
package unnamed;

/**
 * One face of a sticker or face-swap picture: the image, how it is blended (opacity, brightness,
 * mask, closed mouth), which face of the frame it goes to, and its preset landmark points
 * (configPoints, read from pointsConfigPath). hasFaceModel says the preset points are to be used
 * instead of detecting the face; faceModel gives them to the face engine. A face taken from a
 * photo has the points found on it in facePoints instead. faceModel is transient,
 * so a sticker saved with Gson keeps only the plain data.
 */
public class FaceSwapInfo {
    public float opacity = 1.0f;
    public float brightness = 1.0f;
    public boolean needMask;
    public boolean shutMouth;
    public int faceIndex = 1;
    public String imagePath;
    public String pointsConfigPath;
    public float[] configPoints;

    public boolean faceSwap;
    public boolean fromGallery;
    public float scale = 1.0f;
    public float[] facePoints;

    public boolean hasFaceModel;
    /**
     * Handing out this from a field initializer reads nothing yet, since the FaceModel constructor
     * only stores the reference.
     */
    public transient FaceModel faceModel = new FaceModel(this);

    public FaceSwapInfo() {
    }
}
