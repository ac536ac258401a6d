package com.teldelor.devro.rami01;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's stored player settings. */
public final class PodcastPreferences {

    private static final String STREAM_TYPE = "STREAM_TYPE";

    private PodcastPreferences() {
    }

    /** The stream type stored in the default preferences, STREAM when none is. */
    public static StreamType getStreamType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // valueOf throws IllegalArgumentException for a stored name that is no StreamType
        // constant, so renaming a constant breaks existing settings.
        return StreamType.valueOf(preferences.getString(STREAM_TYPE, StreamType.STREAM.name()));
    }
}
