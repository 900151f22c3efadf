/*
 * Plain data class whose fields stay at their Java defaults until something assigns them. Each
 * share-settings field is null unless it is set. Apart from the empty constructor, the only
 * behaviour is the icon getter.
 */
package com.calmedex.model.res;

/**
 * Common data of an online resource (sticker, face-swap picture, caption style): its id, icon,
 * download address and the share settings that came with it. Plain fields only, so the
 * subclasses can be saved with Gson.
 */
public class TResInfo {
    public int resId;
    public String icon;
    public String name;
    public String version;
    public String previewUrl;
    public String dlUrl;
    public String folderName;
    public int price;
    public boolean needReviewing;
    public boolean isVip;
    public boolean isLocalOnlineRes;

    /**
     * One field per share network, each of its own subclass type, plus the advert button settings.
     */
    public ShareButtonInfo shareButtonInfo;
    public TencentweiboShareInfo tencentweiboShareInfo;
    public SinaweiboShareInfo sinaweiboShareInfo;
    public WechatShareInfo wechatShareInfo;
    public WXMomentsShareInfo wxMomentsShareInfo;
    public FacebookShareInfo facebookShareInfo;
    public TwitterShareInfo twitterShareInfo;
    public QQShareInfo qqShareInfo;
    public InstagramShareInfo instagramShareInfo;
    public TumblrShareInfo tumblrShareInfo;

    public TResInfo() {
    }

    /**
     * Returns the stored icon string as it is, so it may be null.
     */
    public String getIcon() {
        return icon;
    }
}
