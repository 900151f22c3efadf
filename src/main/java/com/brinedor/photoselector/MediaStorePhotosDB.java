/*
 * Holds the process-wide album list as MediaStoreScannerService last merged it, reusing existing
 * album objects by id so that screens holding an album see updated photos.
 */
package com.brinedor.photoselector;

import java.util.ArrayList;

import unnamed.PrismaAlbum;
import unnamed.PrismaImageItem;

/**
 * The albums found by the last media-store scan (MediaStoreScannerService), "all photos" first.
 * Read and written on the main thread.
 */
public class MediaStorePhotosDB {

    private static MediaStorePhotosDB instance;

    /**
     * Replaced as a whole by update; getAlbums returns the live list, not a copy.
     */
    private ArrayList<PrismaAlbum> albums = new ArrayList<PrismaAlbum>();

    public static synchronized MediaStorePhotosDB getInstance() {
        if (instance == null) {
            instance = new MediaStorePhotosDB();
        }
        return instance;
    }

    public ArrayList<PrismaAlbum> getAlbums() {
        return albums;
    }

    /**
     * Replaces the albums with a new scan. An album that was known before keeps its object (with
     * the new name and photos), so screens holding it see the new photos; a known album that is
     * gone is left with no photos.
     */
    void update(ArrayList<PrismaAlbum> scanned) {
        // Built in scan order, so "all photos" stays first when the scan puts it first.
        ArrayList<PrismaAlbum> merged = new ArrayList<PrismaAlbum>();
        for (PrismaAlbum album : scanned) {
            PrismaAlbum known = find(album.getId());
            if (known != null) {
                known.setName(album.getName());
                known.setItems(album.getItems());
                merged.add(known);
            } else {
                merged.add(album);
            }
        }
        for (PrismaAlbum old : albums) {
            // Any old album not carried into the merged list is emptied, so screens still holding
            // it show no photos.
            if (!merged.contains(old)) {
                old.setItems(new ArrayList<PrismaImageItem>());
            }
        }
        // Albums absent from the scan drop out of the list here.
        albums = merged;
    }

    private PrismaAlbum find(long id) {
        for (PrismaAlbum album : albums) {
            if (album.getId() == id) {
                return album;
            }
        }
        return null;
    }
}
