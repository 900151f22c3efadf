package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Stands in for the native face swap engine used by StaticStickerActivity (a sticker face pasted
 * into a decoration image) and OnePhotoSwapActivity (faces of one photo swapped or copied among
 * each other). Faces are found by FaceEngineCore, or taken from a preset face model.
 */
public class FaceSwapEngine {

    private final FaceEngineCore.Slot decoration = new FaceEngineCore.Slot();
    private final FaceEngineCore.Slot sticker = new FaceEngineCore.Slot();
    private final FaceEngineCore.Slot photo = new FaceEngineCore.Slot();
    private int selectedFace = 0;
    private FaceSelection selection = null;
    private FaceEngineCore.Result result;

    public void setDecorationEnabled(boolean enabled) {
        decoration.modelEnabled = enabled;
    }

    public void setDecorationFace(FaceModel face) {
        decoration.model = face;
    }

    public void setDecorationSource(AssetManager assets, Bitmap bitmap) {
        decoration.load(bitmap);
    }

    public int getDecorationFaceCount() {
        return decoration.count();
    }

    public void setStickerEnabled(boolean enabled) {
        sticker.modelEnabled = enabled;
    }

    public void setStickerFace(FaceModel face) {
        sticker.model = face;
    }

    public void setStickerSource(AssetManager assets, Bitmap bitmap) {
        sticker.load(bitmap);
    }

    public int getStickerFaceCount() {
        return sticker.count();
    }

    public void selectFace(int index) {
        selectedFace = index;
    }

    /**
     * Pastes the largest sticker face into the selected decoration face (the first one when the
     * selection is out of range). False when either image has no face.
     */
    public boolean runSwap() {
        result = FaceEngineCore.paste(decoration, decoration.face(selectedFace), sticker, sticker.largest());
        return result != null;
    }

    public void setOutput(Bitmap out) {
        if (result != null) {
            result.copyTo(out);
        }
    }

    /**
     * Fills faceBounds with the faces of the decoration image.
     */
    public void setFaceBounds(FaceBoundsList faceBounds) {
        faceBounds.clear();
        for (FaceBounds bounds : decoration.faces) {
            faceBounds.add(bounds);
        }
    }

    /**
     * Takes the photo whose faces are swapped among each other and finds its faces.
     */
    public void init(AssetManager assets, Bitmap bitmap) {
        photo.modelEnabled = false;
        photo.load(bitmap);
        selection = null;
        result = null;
    }

    /**
     * Adds every face of the photo to states. A face is valid when both sides of its box are at
     * least 1/20 of the photo's shorter side.
     */
    public void detectFaces(FaceStateList states) {
        if (photo.image == null) {
            return;
        }
        int minSide = Math.min(photo.image.getWidth(), photo.image.getHeight()) / 20;
        for (FaceBounds bounds : photo.faces) {
            boolean valid = bounds.getWidth() >= minSide && bounds.getHeight() >= minSide;
            states.add(new FaceState(bounds, valid));
        }
    }

    /**
     * The faces that swapFaces and copyFace work on: the n-th entry is the index of the n-th
     * usable face among the detected faces.
     */
    public void setSelection(FaceSelection selection) {
        this.selection = selection;
    }

    /**
     * Swaps the faces at positions first and second of the selection. False when a position is
     * out of range or both are the same.
     */
    public boolean swapFaces(int first, int second) {
        FaceBounds a = selectedFace(first);
        FaceBounds b = selectedFace(second);
        if (a == null || b == null || first == second) {
            return false;
        }
        int[] pixels = photo.pixels();
        int w = photo.image.getWidth();
        int h = photo.image.getHeight();
        FaceEngineCore.pasteFace(photo.image, a, pixels, w, h, b);
        FaceEngineCore.pasteFace(photo.image, b, pixels, w, h, a);
        result = new FaceEngineCore.Result(pixels, w, h);
        return true;
    }

    /**
     * Copies the face at position index of the selection onto every other selected face. False
     * when the position is out of range or there is no other face.
     */
    public boolean copyFace(int index) {
        FaceBounds from = selectedFace(index);
        int count = selectedCount();
        if (from == null || count < 2) {
            return false;
        }
        int[] pixels = photo.pixels();
        int w = photo.image.getWidth();
        int h = photo.image.getHeight();
        for (int i = 0; i < count; i++) {
            if (i != index) {
                FaceEngineCore.pasteFace(photo.image, from, pixels, w, h, selectedFace(i));
            }
        }
        result = new FaceEngineCore.Result(pixels, w, h);
        return true;
    }

    public void renderTo(Bitmap out) {
        if (result != null) {
            result.copyTo(out);
        }
    }

    private int selectedCount() {
        return selection != null ? (int) selection.size() : photo.count();
    }

    private FaceBounds selectedFace(int position) {
        if (position < 0 || position >= selectedCount()) {
            return null;
        }
        int index = selection != null ? selection.get(position) : position;
        return index >= 0 && index < photo.count() ? photo.faces.get(index) : null;
    }
}
