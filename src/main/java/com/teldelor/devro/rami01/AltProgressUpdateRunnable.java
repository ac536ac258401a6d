package com.teldelor.devro.rami01;

/**
 * Refreshes the progress bar and time label, then reschedules itself while playback continues.
 */
final class AltProgressUpdateRunnable implements Runnable {
   final Audio86046 activity;

   AltProgressUpdateRunnable(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.progressBar != null) {
            int position = this.activity.audioService.getCurrentPosition();
            // -1 means there is no position; the bar still gets -1 but the label shows "0:00".
            if(position != -1) {
               this.activity.progressBar.setProgress(position);
               Audio86046.access$5600(this.activity, Audio86046.access$3000(position));
            } else {
               this.activity.progressBar.setProgress(position);
               Audio86046.access$5600(this.activity, "0:00");
            }

            // Keep updating once a second while playing
            if(this.activity.audioService.isPlaying()) {
               // Posts the shared progressUpdater rather than this instance, so one chain keeps
               // running.
               this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            Audio86046.access$3900();
         }
      }

   }
}
