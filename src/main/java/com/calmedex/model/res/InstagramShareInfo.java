package com.calmedex.model.res;

/**
 * Share settings of a resource for Instagram.
 */
public class InstagramShareInfo extends BaseShareInfo {
}
