package com.calmedex.model.res;

/**
 * Share settings of a resource for QQ.
 */
public class QQShareInfo extends BaseShareInfo {
}
