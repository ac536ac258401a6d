package com.teldelor.devro.rami01;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for an outside ad service's hooks (not rebuilt here): the screens' lifecycle calls and
 * prepare() do nothing, and dispatch() starts the requested intent at once.
 */
final class LifecycleTracker {

    /**
     * None of these hooks does anything, so a screen may call them at any point in its lifecycle.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void prepare() {
    }

    /** Starts what the request holds. */
    static void dispatch(Activity activity, IntentRequest request) {
        // The intent starts at once; it does not wait for prepare().
        request.start();
    }
}
