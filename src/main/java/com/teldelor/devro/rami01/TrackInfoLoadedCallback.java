package com.teldelor.devro.rami01;

/**
 * Fills the detail fields from the loaded track info and shows dialog 2 after closing loading
 * dialog 3.
 */
final class TrackInfoLoadedCallback implements InfoListener {
   final Audio86045 activity;
   final AudioItem item;

   TrackInfoLoadedCallback(Audio86045 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo2 info) {
      this.activity.removeDialog(3);
      Audio86045.access$4400(this.activity);
      this.activity.itemTitle = this.item.getTitle();
      // A null info gives empty album, artist and genre instead of leaving older values in place.
      if(info != null) {
         this.activity.trackAlbum = info.getAlbum();
         this.activity.trackArtist = info.getArtist();
         this.activity.trackGenre = info.getGenre();
      } else {
         this.activity.trackAlbum = "";
         this.activity.trackArtist = "";
         this.activity.trackGenre = "";
      }

      this.activity.extraInfo = "";
      this.activity.itemDetail = this.item.getDetail();
      Audio86045.access$4800(this.activity);
      // Set before showDialog so the cancel and click listeners can clear it when the dialog
      // closes.
      this.activity.dialogShowing = true;
      Audio86045.access$5100(this.activity);
      this.activity.showDialog(2);
   }
}
