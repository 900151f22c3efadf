package com.calmedex.model.res;

/**
 * Share settings of a resource for WXMoments.
 */
public class WXMomentsShareInfo extends BaseShareInfo {
}
