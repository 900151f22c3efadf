/*
 * Mutable data record. sourceId and title start as empty strings rather than null, while iconPath
 * starts null, and a null path leaves the row's icon unloaded.
 */
package com.brinedor.recommendapp;

/**
 * A function shortcut of the home screen's recommend list. functype names the function (500-513,
 * see VideoStickerCamActivity.handleMenuAction); sourceId is its argument (a sticker group or face
 * id for 500 and 504, else empty).
 */
public class RecommendFuncInfo {

    public int functype;
    public String sourceId = "";
    public String title = "";
    /** Icon path: "assets/..." or a file path. */
    public String iconPath;
}
