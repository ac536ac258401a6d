/*
 * Each run flips timeCurrentView between visible and invisible, using handlerReady as the phase,
 * so repeated posts make the time label blink. With no view, nothing changes, not even the flag.
 */
package com.teldelor.devro.rami01;

import android.view.View;

final class VisibilityToggler implements Runnable {
	final Audio86051 activity;
	
	VisibilityToggler(Audio86051 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
    	
    	if(activity.timeCurrentView != null) {
	        if(activity.handlerReady) {
	        	activity.timeCurrentView.setVisibility(View.VISIBLE);
	        }
	        else {
	        	activity.timeCurrentView.setVisibility(View.INVISIBLE);
	        }
	        activity.handlerReady = !activity.handlerReady;
    	}
	}
}
