package com.calmedex.model.res;

/**
 * Share settings of a resource for Twitter.
 */
public class TwitterShareInfo extends BaseShareInfo {
}
