/*
 * Handles seek bar drags by the user. It moves playback when the activity is playing its playlist,
 * and updates the time label to the dragged position either way.
 */
package com.teldelor.devro.rami01;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio86046 activity;

   ProgressSeekBarListener(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // The progress updater's setProgress calls arrive with fromUser false, so they never seek
      // the service back to where it already is.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormat.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
