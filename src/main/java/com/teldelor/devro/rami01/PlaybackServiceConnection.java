package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and brings the service and activity playlists into line.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio86044 audio;

    PlaybackServiceConnection(Audio86044 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackView();
        Audio86044.access$3900();
        // A paused service gets its own view refresh as soon as it binds.
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio86044.access$6400(audio);
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service holds a non-empty playlist that differs, it replaces the activity's;
            // if it is empty, the activity's playlist is pushed to it.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (audio.playlist.isDifferentFrom(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.reload();
                    audio.audioService.setPlayOrder(Audio86044.access$4600());
                    Audio86044.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setPlayOrder(Audio86044.access$4600());
            }
            Audio86044.access$4600();
            // The calls in this branch run only on the first load.
            if (audio.firstLoad) {
                Audio86044.access$7200(audio);
                Audio86044.access$7300(audio);
            }
        }
        Audio86044.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its old reference.
        audio.serviceBound = false;
    }
}
