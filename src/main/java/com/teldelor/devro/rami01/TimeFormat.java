package com.teldelor.devro.rami01;

/** Track times as the screens show them. */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Milliseconds as "m:ss"; an unknown (negative) time is "0:00". */
    public static String format(int millis) {
        // Zero and negative times give "0:00". For example 61500 ms is 61 s and shows as "1:01".
        // Minutes are never wrapped into hours.
        int seconds = (millis > 0) ? millis / 1000 : 0;
        return (seconds / 60) + ":" + ((seconds % 60 < 10) ? "0" : "") + (seconds % 60);
    }
}
