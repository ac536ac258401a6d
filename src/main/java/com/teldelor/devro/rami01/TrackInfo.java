/*
 * Mutable record of title, artist, album, genre and a tag list, tied to its owning TrackCatalog;
 * every string starts empty and the tags start as a new empty list.
 */
package com.teldelor.devro.rami01;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {

    final TrackCatalog owner;
    String album;
    String artist;
    String genre;
    String title;
    List tags;

    private TrackInfo(TrackCatalog list) {
        owner = list;
        title = "";
        artist = "";
        album = "";
        genre = "";
        tags = new ArrayList();
    }

    /**
     * The byte argument is ignored; this is how other code creates an instance.
     */
    TrackInfo(TrackCatalog list, byte unused) {
        this(list);
    }
}
