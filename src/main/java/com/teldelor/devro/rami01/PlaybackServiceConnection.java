/*
 * Wires the activity to the playback service on bind. It stores the service, refreshes the seek
 * bar, reconciles the service's playlist with the activity's, and updates the shuffle and repeat
 * indicators. Disconnect only clears serviceBound.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio86051 audio;

    PlaybackServiceConnection(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A paused service starts the elapsed-time blink as soon as it binds.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.start();
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service holds a non-empty copy of the same playlist, it replaces the activity's;
            // if it is empty, the activity's playlist is pushed to it.
            if ((playlist != null) && (playlist.size() != 0)) {
                // A non-empty service playlist that differs from the activity's is left alone on
                // both sides, and resume is not set.
                if (audio.playlist.isSamePlaylist(playlist)) {
                    // The service's instance is taken over, so both references point at one
                    // object, and the adapter is switched to it as well.
                    audio.playlist = playlist;
                    audio.audioService.applyPlaylist();
                    audio.audioService.setResume(Audio86051.resumeOnConnect);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setResume(Audio86051.resumeOnConnect);
            }
            // The list adapter is rebuilt from the list view only on first load; later binds keep
            // the existing adapter.
            if (audio.firstLoad) {
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
