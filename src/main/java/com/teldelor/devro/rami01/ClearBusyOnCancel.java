/*
 * Cancelling the dialog resets showingTrackInfo to false; nothing else on the activity changes.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class ClearBusyOnCancel implements DialogInterface.OnCancelListener {
    final Audio86047 audio;

    ClearBusyOnCancel(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
