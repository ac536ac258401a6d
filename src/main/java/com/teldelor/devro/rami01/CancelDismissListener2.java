/*
 * Marks the track info as no longer shown when the dialog this listener is attached to is
 * cancelled.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
    final Audio86051 audio;

    CancelDismissListener2(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
