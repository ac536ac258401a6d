/*
 * Scrolls the track info view back to trackInfoScrollY, reading the value when it runs rather than
 * when it was created.
 */
package com.teldelor.devro.rami01;

import android.widget.ScrollView;

final class ScrollToPosition2 implements Runnable {
    final Audio86051 audio;
    final ScrollView scrollView;

    ScrollToPosition2(Audio86051 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
