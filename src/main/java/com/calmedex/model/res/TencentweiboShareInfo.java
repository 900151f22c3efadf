package com.calmedex.model.res;

/**
 * Share settings of a resource for Tencentweibo.
 */
public class TencentweiboShareInfo extends BaseShareInfo {
}
