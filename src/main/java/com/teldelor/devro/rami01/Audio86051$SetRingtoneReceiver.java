/*
 * Matches the ringtone-set and ringtone-error broadcasts for the activity, which registers this
 * receiver in onStart and unregisters it in onStop. Neither branch takes any action.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86051$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio86051 activity;

	public Audio86051$SetRingtoneReceiver(Audio86051 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if("com.teldelor.devro.rami01.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
