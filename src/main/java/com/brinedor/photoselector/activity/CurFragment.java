/*
 * Enumerates the two lists a selector screen can switch between.
 */
package com.brinedor.photoselector.activity;

/**
 * Which list the photo selector shows: the photo grid (files) or the album list (folder).
 */
public enum CurFragment {
    files,
    folder
}
