package com.teldelor.devro.rami01;

/**
 * Collects the tags a MediaMetadataRetriever gives, one call per tag, into a {@link TrackInfo2}.
 */
final class MetadataBuilder {

    private String artist;
    private String album;
    private String year;

    MetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    /**
     * A tag that was never set stays null; calling a setter twice keeps only the later value.
     */
    TrackInfo2 build() {
        return new TrackInfo2(artist, album, year);
    }
}
