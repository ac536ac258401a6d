/*
 * Each run toggles the elapsed-time view: when handlerReady is true the view is shown and the flag
 * flips to false, and the next run hides it. With no view, the flag stays as it is.
 */
package com.teldelor.devro.rami01;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio86051 audio;

    BlinkVisibilityRunnable(Audio86051 audio) {
        this.audio = audio;
    }

    @Override
   public final void run() {
        if (audio.timeCurrentView != null) {
            audio.timeCurrentView.setVisibility(audio.handlerReady
                    ? View.VISIBLE : View.INVISIBLE);
            audio.handlerReady = !audio.handlerReady;
        }
    }
}
