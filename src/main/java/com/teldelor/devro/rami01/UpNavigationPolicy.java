/*
 * Decides once whether to use home-as-up and caches the answer: up is on unless mode is "none",
 * and even then it is on when an action bar exists.
 */
package com.teldelor.devro.rami01;

import android.app.Activity;

public final class UpNavigationPolicy {
    private boolean upEnabled;
    private boolean upChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
        // Later calls return the first answer and ignore any new activity or mode arguments.
        if(!this.upChecked) {
            this.upEnabled = !"none".equals(mode) || ActionBarHelper.getActionBar(activity) != null;
            this.upChecked = true;
        }

        return this.upEnabled;
    }
}
