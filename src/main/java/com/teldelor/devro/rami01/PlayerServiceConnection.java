package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio86042 audio;

    PlayerServiceConnection(Audio86042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes the binder is this app's ServiceBinder; another binder type throws
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio86042.refreshUi();
        // Mirrors a paused service into the UI after rebinding.
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Audio86042.applyPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // An empty service takes the local playlist; a matching one replaces the local copy so
            // both share one instance.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepareQueue();
                AudioService audioService2 = audio.audioService;
                int playOrderCode = Audio86042.getPlayOrderCode();
                audioService2.setPlayMode(playOrderCode);
            } else if (audio.playlist.matches(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.prepareQueue();
                AudioService audioService3 = audio.audioService;
                int playOrderCode2 = Audio86042.getPlayOrderCode();
                audioService3.setPlayMode(playOrderCode2);
                Audio86042.getPlayOrderCode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    // Adapter is pointed at the service's list so the UI reflects the shared
                    // playlist.
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio86042.getPlayOrderCode();
            // Saved position and playback are restored only on the first load.
            if (audio.firstLoad) {
                Audio86042.restoreSavedPosition(audio);
                Audio86042.restorePlaybackAfterLoad(audio);
            }
        }
        // Runs even when there is no local playlist.
        Audio86042.finishServiceSetup(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old reference.
        audio.serviceBound = false;
    }
}
