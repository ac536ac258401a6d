/*
 * When the dialog is cancelled, any running loadTask is cancelled with interruption and cleared
 * along with trackInfoItem, and dialog 3 is removed. A repeat cancel finds loadTask null and does
 * nothing.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class AltCancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio86051 audio;

    AltCancelTaskOnDismiss(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.loadTask = null;
            audio.removeDialog(3);
        }
    }
}
