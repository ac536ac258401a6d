package com.teldelor.devro.rami01;

import android.content.DialogInterface;

/**
 * On cancel, stops any running info task and closes dialog 3.
 */
final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio86042 audio;

    CancelTaskOnDismiss(Audio86042 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a task the cancel does nothing, not even closing the dialog.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio86042.access$5100(audio);
            Audio86042.access$4400(audio);
            audio.removeDialog(3);
        }
    }
}
