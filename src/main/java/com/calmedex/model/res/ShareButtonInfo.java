/*
 * Data holder for an advert button attached to a resource. adUrl, imgUrl and expiredTime are
 * public fields, while the folder name and resource kind are private and can only be written,
 * through the setters.
 */
package com.calmedex.model.res;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

/**
 * Advert button shown with a shared resource: the address it opens, its picture and when it
 * expires, with the folder and kind of the resource it came with.
 */
public class ShareButtonInfo {
    public String adUrl;
    public String imgUrl;
    public long expiredTime;
    private String folderName;
    private EOnlineResType resType;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setEOnlineResType(EOnlineResType resType) {
        this.resType = resType;
    }
}
