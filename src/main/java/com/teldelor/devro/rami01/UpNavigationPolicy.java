package com.teldelor.devro.rami01;

import android.app.Activity;

/**
 * Works out once whether the home button acts as Up, and returns that cached answer on later
 * calls.
 */
public final class UpNavigationPolicy {
    private boolean sUpEnabled;
    private boolean sUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
        // The first call decides the result; later calls ignore their activity and mode arguments.
        if(!this.sUpChecked) {
            String message = "shouldUseHomeAsUp called from " + activity;
            // Up is enabled unless the mode is "none" and the activity has no action bar.
            boolean enabled = !"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null;
            this.sUpEnabled = enabled;
            this.sUpChecked = true;
        }

        return this.sUpEnabled;
    }
}
