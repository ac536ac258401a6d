package com.teldelor.devro.rami01;

/**
 * Toggles currentTimeView on each run. It shows when blinkVisible is true and then flips the flag.
 */
final class VisibilityBlinkRunnable implements Runnable {
   final Audio86046 activity;

   VisibilityBlinkRunnable(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean nextVisible = false;
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(0);
         } else {
            // 4 is View.INVISIBLE, so the view keeps its space and the layout does not jump.
            this.activity.currentTimeView.setVisibility(4);
         }

         Audio86046 owner = this.activity;
         if(!this.activity.blinkVisible) {
            nextVisible = true;
         }

         owner.blinkVisible = nextVisible;
      }

   }
}
