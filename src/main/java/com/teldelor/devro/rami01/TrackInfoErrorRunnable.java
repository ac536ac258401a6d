/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched; the
 * info task and item fields are left as they are.
 */
package com.teldelor.devro.rami01;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   final Audio86046 activity;

   TrackInfoErrorRunnable(Audio86046 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
