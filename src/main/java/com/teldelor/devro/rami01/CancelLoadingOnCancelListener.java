package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the cache refresh task and undoes the loading state.
 */
final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio86045 activity;

   CancelLoadingOnCancelListener(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.cacheRefreshTask != null) {
         // true lets the task's thread be interrupted.
         this.activity.cacheRefreshTask.cancel(true);
         Audio86045.access$5100(this.activity);
         Audio86045.access$4400(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
