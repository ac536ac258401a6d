/*
 * Ignores which button was pressed: every click takes the same path and sets the activity's flag
 * to false.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a dialog button is clicked.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
   final Audio86046 activity;

   ResetFlagOnClickListener(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
