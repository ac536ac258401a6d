/*
 * Receives the ringtone service's outcome broadcasts for the activity it is built with; it tells
 * RINGTONE_SET apart from ERROR, but neither branch, nor any other action, changes anything.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio86047$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio86047 activity;

	public Audio86047$SetRingtoneReceiver(Audio86047 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.teldelor.devro.rami01.SetRingtoneService.ERROR".equals(action))
			;
	}

}
