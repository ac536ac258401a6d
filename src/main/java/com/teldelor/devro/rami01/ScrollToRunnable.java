/*
 * Scrolls the track info ScrollView back to trackInfoScrollY, which the info callbacks reset to 0
 * before opening the dialog.
 */
package com.teldelor.devro.rami01;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Audio86051 activity;
	final ScrollView scrollView;

	ScrollToRunnable(Audio86051 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
