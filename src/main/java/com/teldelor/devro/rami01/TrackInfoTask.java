package com.teldelor.devro.rami01;

/**
 * A running track-info lookup held by a screen so that it can be cancelled when the progress
 * dialog is cancelled or the screen goes away.
 */
interface TrackInfoTask {

    /**
     * This has the same shape as AsyncTask.cancel, so an AsyncTask subclass fits it without more
     * code.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
