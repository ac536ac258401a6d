/*
 * Copies the album, artist and year from loaded track info, together with the item's title and
 * details, into the activity's fields, then replaces the loading dialog with the detail dialog.
 * The stream field is always emptied, because this path carries no stream data.
 */
package com.teldelor.devro.rami01;

final class TrackInfoLoadedCallback implements InfoListener {
   final Audio86046 activity;
   final AudioItem item;

   TrackInfoLoadedCallback(Audio86046 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfo(TrackInfo2 info) {
      // The loading dialog is removed and the task cleared before any field changes, in the same
      // order as the metadata callback.
      this.activity.removeDialog(3);
      Audio86046.clearInfoTask(this.activity);
      this.activity.trackTitle = this.item.getTitle();
      // A null info gives empty album, artist and year instead of leaving older values in place.
      if(info != null) {
         this.activity.trackAlbum = info.getAlbum();
         this.activity.trackArtist = info.getArtist();
         this.activity.trackYear = info.getYear();
      } else {
         this.activity.trackAlbum = "";
         this.activity.trackArtist = "";
         this.activity.trackYear = "";
      }

      this.activity.trackShoutcast = "";
      this.activity.trackDescription = this.item.getDetails();
      Audio86046.resetScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      Audio86046.clearInfoItem(this.activity);
      this.activity.showDialog(2);
   }
}
