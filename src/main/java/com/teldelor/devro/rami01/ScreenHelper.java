package com.teldelor.devro.rami01;

import android.app.Activity;

/** Per-screen set-up at the end of onCreate. The screens need none here, so init does nothing. */
final class ScreenHelper {

    /**
     * This does nothing, so its place among the other onCreate steps has no effect.
     */
    static void init(Activity activity) {
    }
}
