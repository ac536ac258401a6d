package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the track-info task and undoes the loading state.
 */
final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio86046 activity;

   CancelLoadingOnCancelListener(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         // true lets the task's thread be interrupted.
         this.activity.infoTask.cancel(true);
         Audio86046.clearInfoItem(this.activity);
         Audio86046.clearInfoTask(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
