package com.teldelor.devro.rami01;

/**
 * Stand-in: no analytics service exists for this app, so nothing is collected and analytics always
 * report disabled.
 */
final class AnalyticsHelper {

    /**
     * Callers can skip analytics work, since this never returns true.
     */
    static boolean isEnabled() {
        return false;
    }
}
