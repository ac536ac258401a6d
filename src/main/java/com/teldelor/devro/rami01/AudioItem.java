package com.teldelor.devro.rami01;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist. An ASSET item's uri is relative to the playlist's asset folder; a URL
 * or LIVE_STREAM item's uri is a URL or a file path. Artist and album are null unless the .m3u
 * file the track came from named them (#EXTART, #EXTALB); no playlist line names a year, so the
 * year is null unless a saved playlist carries one. Parcelable, so it travels in intents and
 * saved state.
 */
public class AudioItem implements Parcelable {

    /**
     * EMPTY's uri is empty, so isSame matches it only to another URL item whose uri is empty.
     */
    private static final AudioItem EMPTY = new AudioItem(AudioItemType.URL, "", "", "", null, null, null);

    private final AudioItemType type;
    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(AudioItemType type, String uri, String title, String description, String artist, String album,
              String year) {
        this.type = type;
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** An item that stands for no track: it is the same as no playlist item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null, or both are items for the same track. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            // Null matches only null.
            return a == b;
        }
        // Title, description and tags do not count: the same type and uri is the same track. A
        // null uri never matches, not even itself.
        return (a.type == b.type) && (a.uri != null) && a.uri.equals(b.uri);
    }

    public AudioItemType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /** The track's description, from the screen's descriptions array. */
    public String getDetails() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public boolean isAsset() {
        return type == AudioItemType.ASSET;
    }

    /** Only an audio file at a URL or file path can be downloaded into the cache. */
    public boolean isCacheable() {
        return type == AudioItemType.URL;
    }

    /** The local file a file-path item names; a URL names no existing file. */
    public File getFile() {
        // The uri is taken as a path as it is; for a URL the File does not exist, which is how
        // AudioService tells streaming.
        return new File(uri);
    }

    /** Texts about an item add its uri unless it is an asset of the app. */
    public boolean isUriShown() {
        return !isAsset() && (uri != null) && (uri.length() > 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name rather than the ordinal is written, so reordering AudioItemType leaves parcels
        // readable; the field order must match createFromParcel.
        dest.writeString(type.name());
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so they are read in the order writeToParcel
            // wrote them.
            return new AudioItem(AudioItemType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
