/*
 * Wires the playback service into the activity once it binds. It stores the service, sets the
 * bound flag, refreshes the seek bar and starts the time blink when playback is paused. It then
 * reconciles playlists: a matching non-empty service playlist replaces the activity's copy, and an
 * empty or missing one receives the activity's playlist. Mode indicators are refreshed at the end,
 * and a disconnect clears only the bound flag.
 */
package com.teldelor.devro.rami01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
   final Audio86046 activity;

   PlayerServiceConnection2(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.bound = true;
      this.activity.updateSeekBar();
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startTimeBlink();
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // When the service playlist is non-empty but does not match, neither playlist changes,
         // though the first-load refresh below can still run.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopt the service's playlist when it matches the one shown here
            if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
               // From here the activity and the service share one Playlist instance, so changes
               // made through either side are visible to both.
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.applyPlaylist();
               this.activity.audioService.setResume(Audio86046.resumeOnConnect);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // An empty or null service playlist gets the activity's playlist before it is applied
            // and the resume flag is set.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.applyPlaylist();
            this.activity.audioService.setResume(Audio86046.resumeOnConnect);
         }

         if(this.activity.firstLoad) {
            this.activity.refreshList(this.activity.getListView());
         }
      }

      this.activity.updateModeIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.bound = false;
   }
}
