package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service, updates the seek bar and state, then reconciles the activity's
 * playlist with the service's.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio86052 audio;

    PlayerServiceConnection3(Audio86052 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio86052.refreshSeekState();
        // The player state is refreshed only when playback is paused.
        if(this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio86052.refreshPlayerState(this.audio);
        }

        if(this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A non-empty service playlist takes over whenever it differs from this one; an empty
            // or null one is replaced by this activity's playlist.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.audio.playlist.differsFrom(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    // After the playlist is applied, the play index is set from the current index
                    // and the adapter is pointed at the same playlist.
                    this.audio.audioService.applyPlaylist();
                    AudioService service = this.audio.audioService;
                    service.setPlayIndex(Audio86052.getCurrentIndex());
                    Audio86052.getCurrentIndex();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if(listAdapter != null) {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.applyPlaylist();
                AudioService service = this.audio.audioService;
                service.setPlayIndex(Audio86052.getCurrentIndex());
            }

            Audio86052.getCurrentIndex();
            // List and playback positions are restored only on the first load.
            if(this.audio.firstLoad) {
                Audio86052.restoreListPosition(this.audio);
                Audio86052.restorePlaybackPosition(this.audio);
            }
        }

        Audio86052.updateServiceState(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
