/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded; because it
 * touches the UI, it must run on the main thread.
 */
package com.teldelor.devro.rami01;

import android.widget.Toast;

final class TrackInfoErrorToast22 implements Runnable {
    final Audio86051 audio;

    TrackInfoErrorToast22(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
