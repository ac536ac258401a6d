/*
 * On a failed lookup, removes dialog 3 and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.teldelor.devro.rami01;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio86047 audio;

    TrackInfoErrorToast(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
