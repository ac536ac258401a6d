package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void rowsShowTheItemsAndMarkTheCurrentTrackWithItsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Playlist playlist = new Playlist("id", "folder", Arrays.asList(
                new AudioItem(AudioItemType.ASSET, "a.wav", "First", "The first tone.", null, null, null),
                new AudioItem(AudioItemType.ASSET, "b.wav", "Second", "", null, null, null)),
                AdvanceMode.AUTOMATIC, PlayOrder.SEQUENTIAL, RepeatMode.OFF, "owner");
        playlist.setCurrentIndex(1);
        playlist.setState(PlaybackState.Paused);
        ListView list = new ListView(activity);
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row_audio86047);
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, list);
        assertEquals("First", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("The first tone.", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.row_state).getVisibility());

        View second = adapter.getView(1, first, list);
        assertEquals("Second", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, second.findViewById(android.R.id.text2).getVisibility());
        ImageView state = (ImageView) second.findViewById(R.id.row_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(R.drawable.btn_pause, shadowOf(state.getDrawable()).getCreatedFromResId());

        playlist.setState(PlaybackState.Playing);
        adapter.getView(1, second, list);
        assertEquals(R.drawable.btn_play, shadowOf(state.getDrawable()).getCreatedFromResId());
    }
}
