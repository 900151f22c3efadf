package com.calmedex.model.res;

/**
 * Share settings of a resource for Wechat.
 */
public class WechatShareInfo extends BaseShareInfo {
}
