/*
 * Group of video stickers with display flags, which can be copied into an independent object.
 */
package unnamed;

import com.brinedor.tiezhicam.VideoStickerInfo;

import java.util.ArrayList;

public class VideoStickerGroup implements Cloneable {
    public String description;
    public boolean expanded = false;
    public boolean hidden;
    public String name;
    public String path;
    public boolean selected = false;
    public ArrayList<VideoStickerInfo> stickers = new ArrayList();
    public String title;
    public int typeId;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies the scalar fields and clones each sticker, so edits to the copy's list or its
     * stickers don't reach the original. expanded and hidden are not copied and start false.
     */
    public VideoStickerGroup copy() {
        VideoStickerGroup group = new VideoStickerGroup();
        group.path = this.path;
        group.title = this.title;
        group.name = this.name;
        group.description = this.description;
        group.selected = this.selected;
        group.typeId = this.typeId;
        for (int i = 0; i < this.stickers.size(); i++) {
            VideoStickerInfo sticker = (VideoStickerInfo) this.stickers.get(i).clone();
            group.stickers.add(sticker);
        }
        return group;
    }
}
