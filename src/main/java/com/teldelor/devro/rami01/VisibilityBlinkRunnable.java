package com.teldelor.devro.rami01;

/**
 * Toggles blinkView on each run. It shows when blinkVisible is true and then flips the flag.
 */
final class VisibilityBlinkRunnable implements Runnable {
   final Audio86045 activity;

   VisibilityBlinkRunnable(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean nextVisible = false;
      if(this.activity.blinkView != null) {
         if(this.activity.blinkVisible) {
            this.activity.blinkView.setVisibility(0);
         } else {
            // 4 is View.INVISIBLE, so the view keeps its space and the layout does not jump.
            this.activity.blinkView.setVisibility(4);
         }

         Audio86045 owner = this.activity;
         if(!this.activity.blinkVisible) {
            nextVisible = true;
         }

         owner.blinkVisible = nextVisible;
      }

   }
}
