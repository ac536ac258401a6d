package com.teldelor.devro.rami01;

import android.view.View;

/**
 * Toggles currentTimeView on each run. It shows when blinkVisible is true and then flips the flag.
 */
final class AltVisibilityBlinkRunnable implements Runnable {
   final Audio86046 activity;

   AltVisibilityBlinkRunnable(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE rather than GONE, so the view keeps its space and the layout does not jump.
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
