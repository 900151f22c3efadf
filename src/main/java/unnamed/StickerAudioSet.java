/*
 * Collects what one live sticker needs to play: a list of videos, optional music, face-shape
 * settings and face swaps, each list starting empty and filled through the add methods.
 */
package unnamed;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.videosticker.export.FaceLiquifyInfo;

/**
 * Content of one live sticker: its videos, its background music, the face-shape (liquify)
 * settings and the faces it swaps in.
 */
public class StickerAudioSet {
    /**
     * Set independently of musicPath; nothing in this class keeps the two in step.
     */
    public boolean hasMusic;
    public String musicPath;
    public ArrayList<StickerAudioGroup> groups = new ArrayList<StickerAudioGroup>();
    public ArrayList<FaceLiquifyInfo> liquifyInfos = new ArrayList<FaceLiquifyInfo>();
    public ArrayList<FaceSwapInfo> faceSwapInfos = new ArrayList<FaceSwapInfo>();

    public StickerAudioSet() {
    }

    /**
     * Null arguments are dropped, so the lists hold only real objects; the two adders below follow
     * the same rule.
     */
    public void addVideo(StickerAudioGroup group) {
        if (group != null) {
            groups.add(group);
        }
    }

    public void addLiquifyInfo(FaceLiquifyInfo info) {
        if (info != null) {
            liquifyInfos.add(info);
        }
    }

    public void addFaceSwapInfo(FaceSwapInfo info) {
        if (info != null) {
            faceSwapInfos.add(info);
        }
    }

    /**
     * Called when the camera lets go of the sticker. The set holds only what was read from the
     * sticker's files; the players and decoders that play it belong to the fragment and the
     * renderer, which free them themselves, so nothing is held here to let go of.
     */
    public void reset() {
    }
}
