package com.teldelor.devro.rami01;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four parallel arrays (files, titles, descriptions, track
 * types). A screen builds on the main thread with PlaylistExpander(context), from an array with
 * no PLAYLIST entry, or with no tracks as the template it hands to its manager. A manager builds
 * on its worker thread with PlaylistExpander(context, id, name): each PLAYLIST entry (an .m3u file
 * in the asset folder or at a URL) is replaced by the tracks it lists. A relative line is an ASSET
 * in the same asset folder (or a URL beside the .m3u's URL). "#EXTINF:seconds,title" names the
 * next track's title; "#EXTART:" and "#EXTALB:" name the artist and album of the tracks that
 * follow. cancel() may be called from another thread; build() then stops and returns null, as it
 * does when a file cannot be read.
 */
public class PlaylistExpander {

    private final Context context;
    private String id;
    private String name;
    private AdvanceMode loadMode = AdvanceMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClassName;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    /**
     * volatile because cancel() writes it from another thread while build() reads it.
     */
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(Context context) {
        this.context = context;
    }

    public PlaylistExpander(Context context, String id, String name) {
        this.context = context;
        this.id = id;
        this.name = name;
    }

    /** The asset folder, which is also the playlist's id. */
    public PlaylistExpander setName(String name) {
        // Here the id always follows the name, whereas the three-argument constructor takes them
        // separately.
        this.id = name;
        this.name = name;
        return this;
    }

    public PlaylistExpander setLoadMode(AdvanceMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The screen class that owns the playlist. */
    public PlaylistExpander setOwnerClassName(String ownerClassName) {
        this.ownerClassName = ownerClassName;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
                                      int typesResId) {
        Resources resources = context.getResources();
        return setTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    /**
     * The arrays are kept, not copied. files sets how many tracks are read, so titles,
     * descriptions and types need at least that many entries.
     */
    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** The playlist, or null when cancelled or when a playlist file could not be read. */
    public Playlist build() {
        // A cancel before build starts returns at once and leaves the state CANCELLED.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // Cancellation is checked between entries here, and between lines inside expand().
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // A type name that AudioItemType lacks throws IllegalArgumentException, which is
                // not caught here.
                AudioItemType type = AudioItemType.valueOf(types[i]);
                if (type == AudioItemType.PLAYLIST) {
                    expand(files[i], items);
                } else {
                    items.add(new AudioItem(type, files[i], titles[i], descriptions[i], null, null, null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If a cancel ended the read, the state stays CANCELLED rather than FAILED.
            if (!isCancelled()) {
                state = TaskState.FAILED;
            }
            return null;
        }
        // A cancel during the last entry still drops the partly built list.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.FINISHED;
        return new Playlist(id, name, items, loadMode, playOrder, repeatMode, ownerClassName);
    }

    /** A line with no scheme; an .m3u named by such a line is an asset. */
    private static boolean isRelative(String path) {
        return !path.contains("://");
    }

    private void expand(String file, List<AudioItem> items) throws IOException {
        boolean asset = isRelative(file);
        // An asset .m3u is opened inside the name folder: name "rock" with file "lists/a.m3u"
        // opens "rock/lists/a.m3u".
        InputStream in = asset ? context.getAssets().open(name + "/" + file) : new URL(file).openStream();
        // The .m3u's own folder, slash included: "lists/a.m3u" gives "lists/". A name with no
        // slash gives no folder.
        String folder = file.substring(0, file.lastIndexOf('/') + 1);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String title = null;
            String artist = null;
            String album = null;
            String line;
            while (!isCancelled() && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // "#EXTINF:215,My Song" gives "My Song". With no comma, the next track has no
                    // title of its own.
                    title = (comma >= 0) ? line.substring(comma + 1).trim() : null;
                } else if (line.startsWith("#EXTART:")) {
                    // 8 is the length of both "#EXTART:" and "#EXTALB:".
                    artist = line.substring(8).trim();
                } else if (line.startsWith("#EXTALB:")) {
                    album = line.substring(8).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // Relative lines become assets only in an asset .m3u. In a URL .m3u they
                    // resolve against its URL.
                    if (asset && isRelative(line)) {
                        // A track without an #EXTINF title takes its own line as its title.
                        items.add(new AudioItem(AudioItemType.ASSET, folder + line, (title != null) ? title : line, "",
                                artist, album, null));
                    } else {
                        String uri = isRelative(line) ? new URL(new URL(file), line).toString() : line;
                        items.add(new AudioItem(AudioItemType.URL, uri, (title != null) ? title : line, "", artist,
                                album, null));
                    }
                    // A title applies to the next track only, while artist and album carry on to
                    // every later track.
                    title = null;
                }
            }
        } finally {
            reader.close();
        }
    }
}
