package com.teldelor.devro.rami01;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen's playlist with the current track (index -1 for none), the play
 * order, repeat mode and playback state. The name is the asset folder that ASSET tracks are
 * relative to; two playlists with the same id are the same playlist, even as different objects.
 * Built by PlaylistExpander or loaded by PlaylistStore.
 */
public class Playlist {

    private static final Random random = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private final AdvanceMode loadMode;
    private final String ownerClassName;
    /** Item indices in play order; the identity while the order is SEQUENTIAL. */
    private final List<Integer> order = new ArrayList<Integer>();
    private int currentIndex = -1;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String name, List<AudioItem> items, AdvanceMode loadMode, PlayOrder playOrder,
             RepeatMode repeatMode, String ownerClassName) {
        this.id = id;
        this.name = name;
        // The list is copied, so later changes to the caller's list do not reach items or order.
        this.items = new ArrayList<AudioItem>(items);
        this.loadMode = loadMode;
        this.ownerClassName = ownerClassName;
        this.repeatMode = repeatMode;
        // Must come after items is set, because it builds order from items.size().
        setPlayOrder(playOrder);
    }

    /** True when the track types array names a PLAYLIST entry, which only a manager can expand. */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        // Stops at the shorter array. A type name that AudioItemType lacks makes valueOf throw
        // IllegalArgumentException.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItemType.valueOf(types[i]) == AudioItemType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AdvanceMode getLoadMode() {
        return loadMode;
    }

    public String getOwnerClassName() {
        return ownerClassName;
    }

    /**
     * The playlist's own list. Adding or removing items through it leaves order out of step with
     * items.
     */
    List<AudioItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Returns null for an index that is not valid. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The key the cache keeps a track under (its uri); null for an index that is not valid. */
    public String getItemKey(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** An index that is neither valid nor -1 is ignored. */
    public void setCurrentIndex(int index) {
        // -1 clears the current track. With 3 items, 3 or -2 leaves the current index unchanged.
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        // Without the -1 check, every row index -1 would count as current when no track is
        // current.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The index of the first item for the same track, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        // A null uri matches nothing and gives -1.
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    /** Same id: the same playlist, loaded or expanded again. False for null. */
    public boolean isSamePlaylist(Playlist other) {
        // A null id matches no playlist, not even another playlist whose id is null.
        return (other != null) && (id != null) && id.equals(other.id);
    }

    /** The very same object, so also the same play order. */
    public boolean isIdentical(Object other) {
        return this == other;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** SEQUENTIAL restores the list order; SHUFFLE keeps the order until shuffle() is called. */
    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        // The identity order is also rebuilt whenever order's size differs from items'. So a new
        // SHUFFLE playlist starts in list order, while switching to SHUFFLE keeps an existing
        // order.
        if (this.playOrder == PlayOrder.SEQUENTIAL || order.size() != items.size()) {
            order.clear();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
        }
    }

    /** A new random play order that starts with the current track, so every other track follows it once. */
    public void shuffle() {
        Collections.shuffle(order, random);
        if (isValidIndex(currentIndex)) {
            // Integer.valueOf makes remove() drop that value rather than the element at that
            // position. With current 1, [2,0,1,3] becomes [1,2,0,3].
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * A position in play order maps to an index in items.
     */
    private int itemAt(int position) {
        return order.get(position);
    }

    private int positionOf(int index) {
        return order.indexOf(index);
    }

    /**
     * Moves to the next track in play order and returns the new current index. With no current
     * track it starts at the first. An AUTOMATIC advance stays on the track when repeating one
     * track. After the last track ALL_TRACKS starts again; otherwise an AUTOMATIC advance ends
     * (-1) and a MANUAL one stays on the last track.
     */
    public int next(AdvanceMode mode) {
        // Example with order [2,0,1] and current 1, the last position: ALL_TRACKS goes to 2,
        // AUTOMATIC without repeat gives -1, and MANUAL stays on 1. A MANUAL advance moves on even
        // under ONE_TRACK.
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex == -1) {
            currentIndex = itemAt(0);
        } else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            // the same track again
        } else {
            int position = positionOf(currentIndex) + 1;
            if (position < items.size()) {
                currentIndex = itemAt(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = itemAt(0);
            } else if (mode == AdvanceMode.AUTOMATIC) {
                currentIndex = -1;
            }
        }
        return currentIndex;
    }

    /**
     * Moves to the previous track in play order and returns the new current index. With no
     * current track it starts at the last; before the first ALL_TRACKS goes to the last track,
     * otherwise it stays on the first.
     */
    public int previous() {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex == -1) {
            // This is the last track in play order, not the last item of the list.
            currentIndex = itemAt(items.size() - 1);
        } else {
            int position = positionOf(currentIndex) - 1;
            if (position >= 0) {
                currentIndex = itemAt(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = itemAt(items.size() - 1);
            }
        }
        return currentIndex;
    }
}
