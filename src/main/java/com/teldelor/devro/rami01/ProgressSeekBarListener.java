package com.teldelor.devro.rami01;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the bar.
 */
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio86045 activity;

   ProgressSeekBarListener(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Changes set from code, such as the progress updater, are ignored here.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.canSeek()) {
            this.activity.audioService.seekTo(progress);
         }

         // The label follows the drag even when seeking is not allowed.
         Audio86045.access$5600(this.activity, Audio86045.access$3000(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
