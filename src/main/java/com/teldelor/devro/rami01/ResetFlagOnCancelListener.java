package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled with back or an outside touch.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio86046 activity;

   ResetFlagOnCancelListener(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
