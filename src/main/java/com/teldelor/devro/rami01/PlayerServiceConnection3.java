package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service, updates the seek bar and state, then reconciles the activity's
 * playlist with the service's.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio86051 audio;

    PlayerServiceConnection3(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // The elapsed time blinks only when playback is paused.
        if(this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressTicker.start();
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A non-empty service copy of this same playlist takes over; an empty
            // or null one is replaced by this activity's playlist.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    // After the playlist is applied, the resume flag is set from resumeOnConnect
                    // and the adapter is pointed at the same playlist.
                    this.audio.audioService.applyPlaylist();
                    this.audio.audioService.setResume(Audio86051.resumeOnConnect);
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.applyPlaylist();
                this.audio.audioService.setResume(Audio86051.resumeOnConnect);
            }

            // List and playback positions are restored only on the first load.
            if(this.audio.firstLoad) {
                this.audio.updateListAdapter(this.audio.getListView());
            }
        }

        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
