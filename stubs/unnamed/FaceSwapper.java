package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Stands in for the native two-image face swap engine. It has two image slots: the first (the
 * target of FaceSwapHandleActivity) and the second (its source). Faces are found by
 * FaceEngineCore, or taken from a preset face model; a swap pastes a face box of one image into
 * a face box of the other.
 */
public class FaceSwapper {

    private final FaceEngineCore.Slot first = new FaceEngineCore.Slot();
    private final FaceEngineCore.Slot second = new FaceEngineCore.Slot();
    private int selectedTargetFace = 0;
    private FaceEngineCore.Result firstResult;
    private FaceEngineCore.Result secondResult;

    public void setSourceModelEnabled(boolean enabled) {
        second.modelEnabled = enabled;
    }

    public void setSourceModel(FaceModel model) {
        second.model = model;
    }

    public void loadSource(AssetManager assets, Bitmap bitmap) {
        second.load(bitmap);
    }

    public void setTargetModelEnabled(boolean enabled) {
        first.modelEnabled = enabled;
    }

    public void setTargetModel(FaceModel model) {
        first.model = model;
    }

    public void loadTarget(AssetManager assets, Bitmap bitmap) {
        first.load(bitmap);
    }

    public int getSourceFaceCount() {
        return second.count();
    }

    public int getTargetFaceCount() {
        return first.count();
    }

    public void selectTargetFace(int index) {
        selectedTargetFace = index;
    }

    /**
     * Pastes the largest source face into the selected target face (the first one when the
     * selection is out of range). False when either image has no face.
     */
    public boolean swap() {
        firstResult = FaceEngineCore.paste(first, first.face(selectedTargetFace), second, second.largest());
        return firstResult != null;
    }

    public void drawResult(Bitmap out) {
        if (firstResult != null) {
            firstResult.copyTo(out);
        }
    }

    /**
     * Fills regions with the faces of the target image.
     */
    public void getTargetFaceRegions(FaceBoundsList regions) {
        regions.clear();
        for (FaceBounds bounds : first.faces) {
            regions.add(bounds);
        }
    }

    public void setFirstMode(boolean modelEnabled) {
        first.modelEnabled = modelEnabled;
    }

    public void setFirstImage(AssetManager assets, Bitmap bitmap) {
        first.load(bitmap);
    }

    public void setSecondMode(boolean modelEnabled) {
        second.modelEnabled = modelEnabled;
    }

    public void setSecondImage(AssetManager assets, Bitmap bitmap) {
        second.load(bitmap);
    }

    public int getFirstFaceCount() {
        return first.count();
    }

    public int getSecondFaceCount() {
        return second.count();
    }

    /**
     * Swaps both ways between the largest faces of the two images. False when either image has
     * no face.
     */
    public boolean swapFaces() {
        firstResult = FaceEngineCore.paste(first, first.largest(), second, second.largest());
        secondResult = FaceEngineCore.paste(second, second.largest(), first, first.largest());
        return firstResult != null && secondResult != null;
    }

    /**
     * Pastes the largest face of the second image into the largest face of the first.
     */
    public boolean swapIntoFirst() {
        firstResult = FaceEngineCore.paste(first, first.largest(), second, second.largest());
        return firstResult != null;
    }

    public void copyFirstResult(Bitmap out) {
        if (firstResult != null) {
            firstResult.copyTo(out);
        }
    }

    public void copySecondResult(Bitmap out) {
        if (secondResult != null) {
            secondResult.copyTo(out);
        }
    }
}
