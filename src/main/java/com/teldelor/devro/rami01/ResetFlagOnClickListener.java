package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Clears dialogShowing when a dialog button is clicked.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
   final Audio86045 activity;

   ResetFlagOnClickListener(Audio86045 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.dialogShowing = false;
   }
}
