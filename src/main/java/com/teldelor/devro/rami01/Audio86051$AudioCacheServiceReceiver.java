/*
 * Receives audio cache broadcasts for the activity, but its onReceive takes no action on any of
 * them.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86051$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio86051 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here
    }

}
