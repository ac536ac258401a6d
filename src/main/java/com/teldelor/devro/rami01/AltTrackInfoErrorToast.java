/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; it changes no
 * track fields.
 */
package com.teldelor.devro.rami01;

import android.widget.Toast;

final class AltTrackInfoErrorToast implements Runnable {
    final Audio86051 audio;

    AltTrackInfoErrorToast(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
