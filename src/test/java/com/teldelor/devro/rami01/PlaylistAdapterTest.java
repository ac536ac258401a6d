/*
 * Checks that the adapter behind Audio86047's list shows one row per track, and that it marks only
 * the current track with a state icon that follows the playlist's playback state. The test builds
 * the activity through Robolectric and reads its adapter back. It then sets the playlist's current
 * index and state directly, so each getView call reflects the state set just before it.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void rowsShowTheTracksAndMarkTheCurrentOneWithItsState() {
        Audio86047 audio = Robolectric.buildActivity(Audio86047.class).create().get();
        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
        assertEquals(3, adapter.getCount());
        audio.playlist.setCurrentIndex(1);
        audio.playlist.setState(PlaybackState.Paused);

        View first = adapter.getView(0, null, audio.getListView());
        assertEquals(View.GONE, first.findViewById(R.id.row_state).getVisibility());

        // Passing the first row back as the convertView means the checks below also hold when a
        // row whose state icon was hidden is reused for the current track.
        View second = adapter.getView(1, first, audio.getListView());
        assertEquals("Second chime", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
        ImageView state = (ImageView) second.findViewById(R.id.row_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(R.drawable.btn_pause, shadowOf(state.getDrawable()).getCreatedFromResId());

        audio.playlist.setState(PlaybackState.Playing);
        // The result is ignored: the check reads the ImageView fetched above, so it passes only if
        // the adapter rebinds the passed-in row instead of inflating a new one.
        adapter.getView(1, second, audio.getListView());
        assertEquals(R.drawable.btn_play, shadowOf(state.getDrawable()).getCreatedFromResId());
    }
}
