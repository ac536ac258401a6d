/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, always at x 0,
 * reading the offset when run rather than when built.
 */
package com.teldelor.devro.rami01;

import android.widget.ScrollView;

final class AltScrollToPositionRunnable implements Runnable {
    final Audio86051 audio;
    final ScrollView scrollView;

    AltScrollToPositionRunnable(Audio86051 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
