/*
 * Two constants, whose order gives TIEZHI ordinal 0 and ZIMU ordinal 1.
 */
package com.calmedex.ResourceOnlineLibrary;

/**
 * Kind of online resource a share button belongs to: stickers or caption styles.
 */
public enum EOnlineResType {
    TIEZHI,
    ZIMU
}
