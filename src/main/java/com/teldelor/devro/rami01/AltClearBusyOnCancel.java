/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats track
 * info as shown.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class AltClearBusyOnCancel implements DialogInterface.OnCancelListener {
    final Audio86051 audio;

    AltClearBusyOnCancel(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
