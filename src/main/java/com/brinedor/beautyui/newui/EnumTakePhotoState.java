/*
 * Names the photo camera's single capture kind.
 */
package com.brinedor.beautyui.newui;

/**
 * What the photo camera is taking.
 */
public enum EnumTakePhotoState {
    CAPTURE_PHOTO
}
