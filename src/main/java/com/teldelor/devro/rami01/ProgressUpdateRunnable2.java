package com.teldelor.devro.rami01;

/**
 * Refreshes the progress bar and time label, then reschedules itself while playback continues.
 */
final class ProgressUpdateRunnable2 implements Runnable {
   final Audio86046 activity;

   ProgressUpdateRunnable2(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // -1 means there is no position; the bar still gets -1 but the label shows "0:00".
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormat.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // Keep updating once a second while playing
            if(this.activity.audioService.isPlaying()) {
               // Posts the shared progressRunnable rather than this instance, so one chain keeps
               // running.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         }
      }

   }
}
