/*
 * On dialog cancel, any pendingTask is cancelled with interruption, then it and
 * pendingTrackInfoItem are cleared and dialog 3 is removed; without a pending task nothing
 * happens.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio86047 audio;

    CancelTaskOnDismiss(Audio86047 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.pendingTask = null;
            audio.removeDialog(3);
        }
    }
}
