/*
 * Clears showingTrackInfo on any dialog button press; the which argument is ignored, so every
 * button has the same effect.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class AltClearBusyOnClick implements DialogInterface.OnClickListener {
    final Audio86051 audio;

    AltClearBusyOnClick(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
