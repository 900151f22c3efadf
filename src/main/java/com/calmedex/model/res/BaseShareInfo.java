/*
 * Plain holder of one network's share options. Each network subclass extends it without changes,
 * so that TResInfo can keep one typed field per network.
 */
package com.calmedex.model.res;

/**
 * What a resource asks for when it is shared to one network: the tag to add, the page to go back
 * to, and the texts of the prompt shown before sharing. expiredTime is when the offer ends.
 */
public class BaseShareInfo {
    public String shareTag;
    public String backUrl;
    public String alertText;
    public String okText;
    public String cancelText;
    public int expiredTime;
    public int backUrlID;
}
