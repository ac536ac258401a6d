/*
 * Turns playback broadcasts from the audio service into updates of the activity's play and pause
 * buttons, seek bar, elapsed time and title. It reads and writes Audio86051's package-level fields
 * directly, so those fields are state shared with the activity. The activity creates this receiver
 * with itself in onStart and unregisters it in onStop. Every broadcast is ignored unless the
 * activity's playlist is the one the service is playing.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86051$AudioServiceReceiver extends BroadcastReceiver {

    final Audio86051 activity;
    
    public Audio86051$AudioServiceReceiver(Audio86051 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Checked first, so broadcasts about another playlist the service is playing leave this
        // screen unchanged.
        if(activity.isPlayingCurrentPlaylist()) {
            if("com.teldelor.devro.rami01.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.teldelor.devro.rami01.extra.STATE");
                // valueOf needs an exact PlaybackState constant name, so a missing or unknown
                // STATE extra makes it throw.
                final PlaybackState playbackState = PlaybackState.valueOf(stateName);
                switch(playbackState) {
                    case Paused:
                        // Paused shows the play button and starts the progress ticker; the
                        // Playing, Preparing and Stopped cases stop it again.
                        activity.updatePlayPauseButtons(false);
                        if(activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and posts
                        // the once-a-second seek updater while playing.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        // The time view is made visible again after the ticker stops, so the
                        // elapsed time shows while the track plays.
                        if((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                        	activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                        	activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
						// A new track is loading, so progress and elapsed time start over at zero.
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                    	  // onStop sets seekBar to null, so it may need to be looked up again
                    	  // before it is reset.
                    	  if(activity.seekBar == null) {
                          	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                          }
                          if(activity.seekBar != null) {
                              activity.seekBar.setProgress(0);
                          }
                          activity.setCurrentTime("0:00");
                          activity.updatePlayPauseButtons(false);
                          if((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                          	activity.progressTicker.stop();
                              activity.timeCurrentView.setVisibility(View.VISIBLE);
                          }
                          // The title is cleared unless it already shows the no-track text, which
                          // is kept.
                          if((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                              activity.setTrackTitle("");
                          }
						break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, the default case included, so the
                // list can show the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            } else if("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while the seek bar is unavailable. A missing
                // position extra counts as 0, and the value is shown through TimeFormat.
                if(activity.seekBar != null) {
                final int seekPosition = intent.getIntExtra("com.teldelor.devro.rami01.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.teldelor.devro.rami01.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string. When the service is
                // stopped, any other text becomes an empty title, unless the current title is the
                // no-track string, in which case the new text is shown.
                if((title == null) || (title.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                } else if((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
                   	if((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    	title = "";
                    }
                }
                activity.setTrackTitle(title);
            } else if("com.teldelor.devro.rami01.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.teldelor.devro.rami01.broadcast.ERROR".equals(action)) {
            	// An error message replaces the title; an error without a message leaves the title
            	// unchanged.
            	final String statusMessage = intent.getStringExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE");
            	if(statusMessage != null) {
            		activity.setTrackTitle(statusMessage);
            	}
            }
        }
    }
}
