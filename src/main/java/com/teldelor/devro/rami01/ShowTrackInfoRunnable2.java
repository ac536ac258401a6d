package com.teldelor.devro.rami01;

/**
 * Shows dialog 2 with the item's title and detail only, clearing the track and extra fields.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
   final Audio86045 activity;
   final AudioItem item;

   ShowTrackInfoRunnable2(Audio86045 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio86045.access$4400(this.activity);
      // Here this call comes before the fields are set, while the callback path makes it after
      // them.
      Audio86045.access$5100(this.activity);
      this.activity.itemTitle = this.item.getTitle();
      this.activity.trackAlbum = "";
      this.activity.trackArtist = "";
      this.activity.trackGenre = "";
      this.activity.extraInfo = "";
      this.activity.itemDetail = this.item.getDetail();
      Audio86045.access$4800(this.activity);
      this.activity.dialogShowing = true;
      this.activity.showDialog(2);
   }
}
