package com.calmedex.model.res;

/**
 * Share settings of a resource for Tumblr.
 */
public class TumblrShareInfo extends BaseShareInfo {
}
