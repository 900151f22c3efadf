/*
 * Declares no fields or methods, only an explicit public no-argument constructor.
 */
package com.calmedex.ResourceOnlineLibrary.compose;

/**
 * Holder of a photo composition (collage) template. The application keeps one instance; nothing in
 * the program fills or reads it.
 */
public class TPhotoComposeInfo {

    public TPhotoComposeInfo() {
    }
}
