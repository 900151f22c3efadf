package com.calmedex.model.res;

/**
 * Share settings of a resource for Facebook.
 */
public class FacebookShareInfo extends BaseShareInfo {
}
