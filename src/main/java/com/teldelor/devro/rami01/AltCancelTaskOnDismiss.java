package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * On cancel, stops any running info task and closes dialog 3.
 */
final class AltCancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio86044 audio;

    AltCancelTaskOnDismiss(Audio86044 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a task the cancel does nothing, and dialog 3 stays open.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio86044.access$5100(audio);
            Audio86044.access$4400(audio);
            audio.removeDialog(3);
        }
    }
}
