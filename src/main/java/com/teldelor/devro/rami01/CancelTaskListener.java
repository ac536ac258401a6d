/*
 * When the dialog is cancelled during a load, this cancels loadTask with interruption and clears
 * trackInfoItem, loadTask and dialog 3 together. With no task running, it does nothing.
 */
package com.teldelor.devro.rami01;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio86051 activity;
	
	CancelTaskListener(Audio86051 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(activity.loadTask != null) {
			activity.loadTask.cancel(true);
			
	    	activity.trackInfoItem = null;
	    	activity.loadTask = null;
	    	activity.removeDialog(3);
		}
	}
}
