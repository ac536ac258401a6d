package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running load task and clears the partial track info.
 */
final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
    final Audio86052 audio;

    CancelTaskListener22(Audio86052 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to stop, and dialog 3 is left in place.
        if(this.audio.loadTask != null) {
            this.audio.loadTask.cancel(true);
            Audio86052.resetTrackInfo(this.audio);
            Audio86052.clearTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }

    }
}
