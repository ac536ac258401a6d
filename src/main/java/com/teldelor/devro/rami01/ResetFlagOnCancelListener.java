package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Clears dialogShowing when the dialog is cancelled with back or an outside touch.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio86045 activity;

   ResetFlagOnCancelListener(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.dialogShowing = false;
   }
}
