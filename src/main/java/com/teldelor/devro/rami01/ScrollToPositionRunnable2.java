/*
 * Restores the vertical offset of a scroll view from the activity's scrollY, keeping x at 0; the
 * value is read when run, not when constructed.
 */
package com.teldelor.devro.rami01;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
   final Audio86046 activity;
   final ScrollView scrollView;

   ScrollToPositionRunnable2(Audio86046 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.scrollY);
   }
}
