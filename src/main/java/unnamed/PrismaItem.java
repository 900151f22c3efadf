/*
 * A plain data holder for one art style, or for a result made from it. Styles carry their server
 * id, title, icon and default opacity, while results fill in only resId, filePath and isBlended.
 */
package unnamed;

/**
 * One art style of the style strip, or a result of it kept on disk. Styles come from the style
 * list (ContextManager); results are made by the handle screens with resId, filePath and
 * isBlended only.
 */
public class PrismaItem {
    /** The style id sent to the style server. */
    public int resId;
    /** The style's name shown under its thumbnail. */
    public String title;
    /** The thumbnail: a path inside the assets folder, e.g. "prisma/icons/style_1.png". */
    public String icon;
    /** Opacity of the styled layer when the result is first shown, 0..1. */
    public double defaultAlpha = 1.0;
    /** For a kept result: the file holding it. */
    public String filePath;
    /** For a kept result: true for the blended version, false for the plain styled image. */
    public boolean isBlended;

    public String getTitle() {
        return title;
    }
}
