/*
 * When the dialog is cancelled, this stops any running load task with interruption allowed,
 * forgets the pending item and the task, and removes dialog 3.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio86051 audio;

    CancelTaskListener2(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, a cancel does nothing, so a second cancel has no effect.
        if(this.audio.loadTask != null) {
            this.audio.loadTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.loadTask = null;
            this.audio.removeDialog(3);
        }

    }
}
