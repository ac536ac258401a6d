/*
 * Keeps the activity's player controls in step with the audio service's broadcasts, acting only
 * while isPlayingFromService holds. A state change is parsed into a PlaybackState and sets the
 * seek bar, time text, play and pause buttons, loading indicator and title, then the list is
 * redrawn. A position change moves the seek bar and time text, and a now-playing change or an
 * error message sets the title. It reads and writes the activity's package-visible fields directly
 * and is registered by the activity's onStart.
 */
package com.teldelor.devro.rami01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio86047$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio86047 activity;

	public Audio86047$AudioServiceReceiver(Audio86047 audioActivity)
	{
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        // Broadcasts about a playlist other than the one shown are ignored.
        if (activity.isPlayingFromService())
        {
        	if ("com.teldelor.devro.rami01.broadcast.STATE_CHANGED".equals(action))
        	{
        		String stateString = intent.getStringExtra("com.teldelor.devro.rami01.extra.STATE");
        		// Enum.valueOf throws if the STATE extra is missing or names no constant.
        		PlaybackState playbackState = PlaybackState.valueOf(stateString);
        		switch (playbackState)
        		{
        			case Stopped:
        				SeekBar seekBar = activity.seekBar;
        				// onStop nulls the cached seek bar, so it is found again and cached here.
        				if (seekBar == null)
        				{
        					seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        					activity.seekBar = seekBar;
        				}
        				if (seekBar != null)
        					seekBar.setProgress(0);
        				activity.setCurrentTimeText("0:00");
        				activity.updatePlayPauseButtons(false);
        				if (activity.loadingIndicator != null && activity.currentTimeView != null)
        				{
        					activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
        				}
        				// The title is blanked only when one is set and it is not the no_track
        				// text, which stays on screen.
        				if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
        					break;
        				activity.setTrackTitle("");
        				break;

        			case Preparing:
        				if (activity.audioService != null)
        					activity.setTrackTitle(activity.audioService.getNowPlayingText());

        				activity.updatePlayPauseButtons(true);
        				if (activity.loadingIndicator != null && activity.currentTimeView != null)
        				{
                            activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
        				}

        				seekBar = activity.seekBar;
        				if (seekBar != null)
        					seekBar.setProgress(0);

        				activity.setCurrentTimeText("0:00");
        				break;

        			case Playing:
                		activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
        				if (activity.loadingIndicator != null && activity.currentTimeView != null)
        				{
                            activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
        				}
                        break;

                    // Paused starts the loading indicator, while the other states stop it when the
                    // time view exists.
                    case Paused:
            			activity.updatePlayPauseButtons(false);
                        if (activity.loadingIndicator != null)
                            activity.loadingIndicator.start();
                        break;
        		}

            	// Rows are redrawn after every state change.
            	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            	if (adapter != null)
            		adapter.notifyDataSetChanged();
        	}
        	else
        	if ("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED".equals(action))
        	{
               	SeekBar seekBar = activity.seekBar;
        		// Positions are dropped until a seek bar is cached; a missing extra counts as 0.
        		if (seekBar != null)
        		{
        			int seekPosition = intent.getIntExtra("com.teldelor.devro.rami01.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormat.format(seekPosition));
        		}
        	}
        	else
        	if ("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        	{
        		String nowPlayingText = intent.getStringExtra("com.teldelor.devro.rami01.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; while the service is stopped, any other text is
                // blanked unless the current title is no_track or unset.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                	nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
                {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
        	}
        	else
        	if (!"com.teldelor.devro.rami01.broadcast.TRACK_CHANGED".equals(action)
        			&& "com.teldelor.devro.rami01.broadcast.ERROR".equals(action))
        	{
        		String errorMessage = intent.getStringExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE");
        		if (errorMessage  != null)
        			activity.setTrackTitle(errorMessage);
        	}
        }
	}

}
