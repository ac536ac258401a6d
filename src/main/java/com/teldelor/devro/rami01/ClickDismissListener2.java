/*
 * Marks the track info as no longer shown when any button of the dialog is clicked, whatever the
 * value of which.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
    final Audio86051 audio;

    ClickDismissListener2(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
