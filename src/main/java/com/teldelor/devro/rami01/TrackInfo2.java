package com.teldelor.devro.rami01;

/**
 * The tags read from an audio file: artist, album and year, each null when the file has no such
 * tag.
 */
final class TrackInfo2 {

    /**
     * EMPTY holds empty strings rather than null, so its fields read as present but blank.
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2("", "", "");

    private final String artist;
    private final String album;
    private final String year;

    /**
     * The values are stored as given, with null standing for a missing tag.
     */
    TrackInfo2(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The shared result for a source whose tags could not be read. */
    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
