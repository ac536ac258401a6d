/*
 * Links Audio86047 to its playback service. On connect it stores the service, marks it bound,
 * refreshes the seek bar, reconciles the activity's playlist with the service's, and refreshes the
 * shuffle and repeat icons. On disconnect it only clears the bound flag.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio86047 audio;

    PlayerServiceConnection(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        // The loading indicator is started only when the service reports Paused.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.loadingIndicator.start();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A service with no playlist, null or size zero, takes the activity's list, applies it
            // and gets the resume setting.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setResume(Audio86047.resumeOnConnect);
            } else if (audio.playlist.isSamePlaylist(serviceList)) {
                audio.playlist = serviceList;
                audio.audioService.applyPlaylist();
                audio.audioService.setResume(Audio86047.resumeOnConnect);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The list view is refreshed here only while the first sync is still marked pending.
            if (audio.initialSyncPending) {
                audio.updateListView(audio.getListView());
            }
        }
        // Icons are refreshed on every connect, whichever playlist branch ran.
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService reference is kept; only the flag records the disconnect.
        audio.serviceBound = false;
    }
}
