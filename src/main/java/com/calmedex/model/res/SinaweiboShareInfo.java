package com.calmedex.model.res;

/**
 * Share settings of a resource for Sinaweibo.
 */
public class SinaweiboShareInfo extends BaseShareInfo {
}
