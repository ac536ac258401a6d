/*
 * Unit tests for a Playlist built from Audio86047's three tracks. They cover how next and previous
 * pick an index under each repeat mode, that shuffle visits each track once, that out-of-range
 * indexes are ignored, identity between playlists, and AudioItem's Parcelable round trip. Each
 * test builds its own playlist, so no state is shared between them.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static final String FOLDER_47 = "Audio86047/playlist_514678_532887_86047";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Audio86047's playlist, as that screen builds it on the main thread. */
    private Playlist chimes(RepeatMode repeatMode) {
        return new PlaylistExpander(app).setName(FOLDER_47)
                .setTracks(app, R.array.Audio86047_track_files, R.array.Audio86047_track_titles,
                        R.array.Audio86047_track_descriptions, R.array.Audio86047_track_types)
                .setLoadMode(AdvanceMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(repeatMode)
                .setOwnerClassName("com.teldelor.devro.rami01.Audio86047").build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist off = chimes(RepeatMode.OFF);
        // The first automatic advance of a fresh playlist yields index 0.
        assertEquals(0, off.next(AdvanceMode.AUTOMATIC));
        off.setCurrentIndex(2);
        // At the last of three tracks, a manual next stays on 2, while an automatic one returns -1
        // to signal the end of the playlist.
        assertEquals(2, off.next(AdvanceMode.MANUAL));
        assertEquals(-1, off.next(AdvanceMode.AUTOMATIC));
        off.setCurrentIndex(0);
        // Under OFF, previous at index 0 stays at 0 instead of wrapping.
        assertEquals(0, off.previous());

        Playlist one = chimes(RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK repeats the track only on automatic advance, and a manual next from 1 still
        // moves on to 2.
        assertEquals(1, one.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, one.next(AdvanceMode.MANUAL));

        Playlist all = chimes(RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps from the last track to 0, and previous from 0 wraps back to 2.
        assertEquals(0, all.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, all.previous());
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist playlist = chimes(RepeatMode.OFF);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.setCurrentIndex(1);
        // Shuffling after setting index 1 is what lets the walk below start from track 1.
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        // The walk follows automatic advances until -1: add fails on any repeated track, and the
        // size check fails if a track is skipped.
        for (int index = 1; index != -1; index = playlist.next(AdvanceMode.AUTOMATIC)) {
            assertTrue(played.add(index));
        }
        assertEquals(3, played.size());
    }

    @Test
    public void badIndexGivesNoItemAndIsIgnored() {
        Playlist playlist = chimes(RepeatMode.OFF);
        playlist.setCurrentIndex(1);
        // Index 3 is one past the last track, so the setter keeps 1 and getItem gives null instead
        // of throwing.
        playlist.setCurrentIndex(3);
        assertEquals(1, playlist.getCurrentIndex());
        assertNull(playlist.getItem(3));
    }

    @Test
    public void samePlaylistIsByIdAndNeverNull() {
        Playlist playlist = chimes(RepeatMode.OFF);
        assertFalse(playlist.isSamePlaylist(null));
        assertTrue(playlist.isSamePlaylist(chimes(RepeatMode.ALL_TRACKS)));
        assertFalse(playlist.isSamePlaylist(new PlaylistExpander(app).setName("other").build()));
    }

    @Test
    public void itemTravelsInAParcel() {
        AudioItem item = chimes(RepeatMode.OFF).getItem(2);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        // The class loader lets the parcel find AudioItem's CREATOR when reading it back.
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(AudioItem.isSame(item, copy));
        assertEquals("Third chime", copy.getTitle());
        assertFalse(AudioItem.isSame(item, null));
    }
}
