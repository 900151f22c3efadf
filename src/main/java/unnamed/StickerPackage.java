/*
 * Immutable carrier of the sticker group id chosen when the camera opens.
 */
package unnamed;

/**
 * What the live sticker camera was opened with: the sticker group asked for (-1 for none).
 */
public class StickerPackage {

    public final int groupId;

    public StickerPackage(int groupId) {
        this.groupId = groupId;
    }
}
