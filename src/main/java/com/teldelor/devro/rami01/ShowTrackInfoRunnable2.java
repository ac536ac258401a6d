/*
 * Shows the detail dialog with only the item's title and details. It closes the loading dialog,
 * clears the pending task and item, empties the album, artist, year and stream fields, and opens
 * dialog 2.
 */
package com.teldelor.devro.rami01;

final class ShowTrackInfoRunnable2 implements Runnable {
   final Audio86046 activity;
   final AudioItem item;

   ShowTrackInfoRunnable2(Audio86046 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio86046.clearInfoTask(this.activity);
      // The info item is cleared before the fields are filled, which is safe here because only the
      // item held by this runnable is read afterwards.
      Audio86046.clearInfoItem(this.activity);
      this.activity.trackTitle = this.item.getTitle();
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackYear = "";
      this.activity.trackShoutcast = "";
      this.activity.trackDescription = this.item.getDetails();
      Audio86046.resetScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
