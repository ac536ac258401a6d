/*
 * Broadcast receiver with a field for the activity; onReceive ignores every intent, whatever its
 * action or extras.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no effect on receipt.
 */
public class Audio86047$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio86047 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
