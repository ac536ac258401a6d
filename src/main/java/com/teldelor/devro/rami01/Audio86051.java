/*
 * Shows one audio playlist as a list with media controls. It drives playback through a bound
 * AudioService and local copies through AudioCacheService. The playlist is either built at once
 * from resource arrays or, when expandable, loaded or expanded by Audio86051_PlaylistManager. The
 * manager's results and the service's playback broadcasts come back through receivers that write
 * into this activity's package-level fields. onStart binds both services and registers the
 * receivers; onStop saves the playlist, unbinds and unregisters them; user actions become intents
 * started on the service. Play order, repeat mode and list scroll position are kept in
 * SharedPreferences so they outlast the activity.
 */
package com.teldelor.devro.rami01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio86051 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Used as context menu group ids. Each entry's item id carries the row position, so
	 * onContextItemSelected switches on the group to pick the action.
	 */
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_PLAY_NOW = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP_PLAYING = 17;
	private static final int CONTEXT_MENU_RESET_POSITION = 18;
	private static final int CONTEXT_MENU_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CACHE = 12;
	private static final int CONTEXT_MENU_CANCEL_CACHE = 13;
	private static final int CONTEXT_MENU_DELETE_CACHED = 19;

	/**
	 * Keys under which the enum names of play order and repeat mode are stored in the preferences
	 * file read by getPlaylistMode and getRepeatMode.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	static boolean resumeOnConnect = true;

	/**
	 * Decides in onCreate whether the action bar home button is shown as up.
	 */
	private static UpNavigationPolicy upPolicy = new UpNavigationPolicy();

	/**
	 * -1 means not yet read. onCreate fills it from ActionBarHelper; it is then used for theming
	 * and for the fallback share title.
	 */
	int themeId = -1;

	/**
	 * Sent as the PLAYER_TYPE extra when binding in onStart and when starting playback from the
	 * play button.
	 */
	private static final int AUDIO_STREAM = 0;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private StreamType streamMode = StreamType.STREAM;
	/**
	 * A single toast, created lazily and reused by showToast.
	 */
	private Toast statusToast = null;

	/**
	 * Read and written by the receivers as well. Set to null in onDestroy, so every use checks it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * Together with bindRequested, keeps onStart from binding twice and tells onStop whether an
	 * unbind is needed.
	 */
	boolean serviceBound = false;
	private Audio86051$AudioServiceReceiver audioServiceReceiver;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig = false;

	/**
	 * The activity's own playlist. The service may hold this object, a playlist that
	 * isSamePlaylist matches, or a different one.
	 */
	Playlist playlist;
	/**
	 * True only on a fresh start. updateListAdapter uses it once to auto-play the first track.
	 */
	boolean firstLoad;
	CacheSyncTask2 pendingTask;

	private Audio86051$SetRingtoneReceiver ringtoneReceiver;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean handlerReady = false;
	private final Handler handler = new Handler();

	private ImageView backgroundImage;

	private View trackInfoView;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Metadata shown in the track info dialog, carried across rotation in the instance state
	 * bundle.
	 */
	String trackTitle;
	String trackDescription;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackShoutcast;
	// Keep track of the item we're getting info for when the dialog is dismissed
	// due to a screen rotation
	AudioItem trackInfoItem;
	// Keep track of the asynctask that retrieves the metadata so we can cancel it
	// when the dialog is dismissed
	TrackInfoTask loadTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask2 cacheSyncTask;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Package-level so the receivers can reset it; updateSeekBar looks it up again, and onStop
	 * sets it to null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * The last text given to setTrackTitle. It is saved across rotation and compared with the
	 * no-track string by the receivers.
	 */
	String statusText;

	private boolean bindRequested = false;

	private Parcelable listState;

	/**
	 * Started while this playlist is paused, and stopped when a track plays, prepares or stops.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityTogglerV2(this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater3(this);

	/**
	 * True when the playlist comes from the manager rather than straight from the resource arrays;
	 * restored from the bundle after rotation.
	 */
	private boolean playlistExpandable;

	private Audio86051$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The refresh action item. It stays null until the options menu is created, and also when no
	 * refresh action is wanted.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
	 * it later.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;

	/**
	 * Read from the default display in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Added to adapter positions to get playlist indices, and subtracted for the reverse. It is
	 * private and only read, so it stays 0 and positions map one to one.
	 */
	private int listOffset = 0;

	/**
	 * Builds the "listening to" text. With no title the URI is used alone; otherwise the title is
	 * followed by the non-empty parts among artist, album and year in brackets, for example
	 * "Intro (Band, Live, 1999)", and then by the URI when the item says to show it.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		if(item != null) {
			label = item.getTitle();
			if((label == null) || (label.length() == 0)) {
				String uri = item.getUri();
				label = ((uri != null) && (uri.length() > 0)) ? item.getUri() : "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if(hasArtist || hasAlbum || hasYear) {
					label += " (";
					if(hasArtist) {
						label += artist;
						if(hasAlbum) {
							label += ", " + album;
						}
						if(hasYear) {
							label += ", " + year;
						}
					} else {
						if(hasAlbum) {
							label += album;
							if(hasYear) {
								label += ", " + year;
							}
						} else {
							if(hasYear) {
								label += year;
							}
						}
					}
					label += ")";
				}
				if(item.isUriShown()) {
					if(label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
		}
		// A null item leaves the label empty, so the result is the listening_to text with an empty
		// argument.
		return(getString(R.string.listening_to, label));
	}

	// True if a cached copy of the given audio file exists on disk
	static boolean isTrackCached(Audio86051 audio, String uri) {
		// Each check short-circuits, so getFilePath is reached only with a bound cache service and
		// a non-empty URI; otherwise the answer is false.
		return (audio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the playlist to the service, keeping the currently playing item selected where possible
	static void syncServicePlaylist(Audio86051 audio, Playlist playlist) {
		if((audio.audioService != null) && (playlist != null)) {
			Playlist oldPlaylist = audio.audioService.getPlaylist();
			// When the service has no playlist, the new one is handed over as is.
			if(oldPlaylist != null) {
				// When the service already holds the activity's own playlist object, no index is
				// carried over and only the state is copied.
				if(!oldPlaylist.isIdentical(audio.playlist)) {
					// A different playlist in the service is left alone, so playback of another
					// list is not replaced.
					if(!oldPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int currentlySelected = oldPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the service's current item.
					// Otherwise that item is looked up in the new playlist, first by equality and
					// then by URI. For example, with old index -1 and the playing item at position
					// 5 of the new list, 5 is selected.
					if((currentlySelected == -1) || (!AudioItem.isSame(oldPlaylist.getItem(currentlySelected), audio.audioService.getCurrentItem()))) {
						AudioItem audioItem = audio.audioService.getCurrentItem();
						if(audioItem != null) {
							currentlySelected = playlist.indexOf(audioItem);
							if(currentlySelected == -1) {
								currentlySelected = playlist.indexOfUri(audioItem.getUri());
							}
						} else {
							currentlySelected = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index unchanged.
					if(playlist.isValidIndex(currentlySelected)) {
						playlist.setCurrentIndex(currentlySelected);
					}
				}
				// The new playlist takes the service's playback state before it is handed over.
				playlist.setState(audio.audioService.getState());
			}
			// setPlaylist is followed by applyPlaylist, the same pair used elsewhere in this class
			// when the service is given a playlist.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.applyPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if(v != null) {
			int viewId = v.getId();
			if(viewId == R.id.play) {
				if(audioService != null) {
					// Play first gives the service this activity's playlist, so it plays this list
					// even if it held another. It then starts at the playlist's current index, or
					// at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if(playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", AUDIO_STREAM);
					startService(intent);
				}
			} else if(viewId == R.id.pause) {
				if(audioService != null) {
					// Pause and stop are sent whether or not the service is playing this playlist.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(viewId == R.id.stop) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(viewId == R.id.prev) {
				// When the service plays this playlist, the service moves the track. Otherwise
				// only the local selection moves and the rows are redrawn, with no playback
				// started.
				if(isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if(isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}			
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(viewId == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getPlaylistMode();
				// Any order other than SEQUENTIAL counts as shuffle on, so the toggle turns it
				// off.
				if(playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch(repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
		boolean result = false;
		// The item id holds the adapter position set in onCreateContextMenu. An id of -1 skips all
		// handling and goes to the superclass.
		int position = item.getItemId();
		if(position != -1) {
			position += listOffset;
			int groupId = item.getGroupId();
			switch(groupId) {
			case CONTEXT_MENU_TRACK_INFO:
				if(playlist != null) {
					AudioItem track = playlist.getItem(position);
					if(track != null) {
						AudioItemType type = track.getType();
						// Both kinds of track store the item and show the progress dialog;
						// onPrepareDialog chooses the loader by type.
						if(type.isLiveStream()) {
							trackInfoItem = track;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						} else {
							trackInfoItem = track;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_RINGTONE:
				// Each sound kind is checked against its flag again; a disabled kind is consumed
				// without action.
				if(ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case CONTEXT_MENU_NOTIFICATION:
				if(notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case CONTEXT_MENU_ALARM:
				if(alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case CONTEXT_MENU_SHARE:
				if(shareEnabled) {
					Intent intent = null;
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							String shareText = formatTrackLabel(audioItem);
							// If the label text is empty, the app title is shared instead.
							if(shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio86051.this, themeId));
							}
					        intent = new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_PLAY_NOW:
				// Play now and play both start the track at this position through playTrack.
				playTrack(position);
				result = true;
				break;
			case CONTEXT_MENU_PLAY:
				playTrack(position);
				result = true;
				break;
			case CONTEXT_MENU_PAUSE:
				if((audioService != null) && (playlist != null)) {
					// Acts only on the track the service is on, and only when the service plays
					// this same playlist; other rows are consumed without effect.
					boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if(isPlayingCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setResume(false);
		                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		                startService(intent);	
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_STOP_PLAYING:
				if((audioService != null) && (playlist != null)) {
					boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if(isPlayingCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setResume(false);
		                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		                startService(intent);	
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_RESET_POSITION:
				if((audioService != null) && (playlist != null)) {
					boolean updated = false;
					boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// For the playing track the service also seeks to 0. In both branches the
					// cache service records position 0 under the item key. The rows are redrawn
					// only if something was updated.
					if(isPlayingCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.applyPlaylist();
						audioService.setResume(false);
	                	audioService.seekTo(0);
	                	if(audioCacheService != null) {
	                		audioCacheService.addItem(playlist.getItemKey(position), 0);
	                	}
	                	updated = true;
					} else if(audioCacheService != null) {
						audioCacheService.addItem(playlist.getItemKey(position), 0);
						updated = true;
					}
					if(updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_CACHE_AND_PLAY:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise the service is started with a DOWNLOAD intent
					// whose AUTOPLAY extra matches the direct call's last argument.
					if((audioItem != null) && audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
						// Cache this file locally
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
					        Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
					        intent.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", true);
					        startService(intent);
						}	
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_CACHE:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if((audioItem != null) && audioItem.isCacheable() && (!audioItem.getType().isLiveStream())) {
						// Cache this file locally
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
					        Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
					        intent.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
					        startService(intent);
						}
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_CANCEL_CACHE:
				// Cancelling needs a bound cache service; there is no intent fallback here as
				// there is for download and delete.
				if((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;
			case CONTEXT_MENU_DELETE_CACHED:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						// Delete locally cached copy
						if(audioCacheService != null) {
							// Deletion uses the bound service or, without one, a DELETE intent
							// carrying the URI.
							audioCacheService.deleteAudio(audioItem.getUri());
						} else {
					        Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					        intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
					        startService(intent);
						}
					}
				}
				result = true;
				break;
			}
		}
		// result stays false only for position -1 or an unknown group.
		if(!result) {
			// If the user didn't make a selection from our custom context menu, pass the
			// event along to Android for processing
			result = super.onContextItemSelected(item);
		}
		return(result);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.audio_list);

		// The first time the activity loads we need to inflate the view stub for
		// the media controls.
		ViewStub mediaControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if(mediaControlsStub != null) {
			// Set the layout for the view stub - we want to expand this as-is
			mediaControlsStub.setLayoutResource(R.layout.music_controls);
			// Clear the inflated ID so the inflated view keeps its own resource ID
			mediaControlsStub.setInflatedId(View.NO_ID);
			// Inflate the stub
			View inflated = mediaControlsStub.inflate();
			if(inflated == null) {
				// The view failed to be inflated, so hide it now
				mediaControlsStub.setVisibility(View.GONE);
			} else {
				// Set the track title text color explicitly
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if(trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch(IllegalArgumentException e) {
						// just in case the color string is malformed
					}
				}
			}
		}

		// Hook up the buttons for the media controls
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if(shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if(repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if(themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			final boolean showHomeAsUp = upPolicy.shouldUseHomeAsUp(Audio86051.this, "classic");
			ActionBarHelper.setDisplayOptions(actionBar, false, showHomeAsUp);
			// Apply the theme to the action bar
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		// Set up the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		// The drawable is released again in onDestroy.
		if(backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio86051_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			// ARGB colour with alpha 0x7F: a roughly half-transparent dark grey over the
			// background image.
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restores the track info dialog state, the title and the refresh flags that
		// onSaveInstanceState wrote under the same keys.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				// The title view is updated only when a title was saved.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start counts as a first load, so after rotation no track is auto-played.
		firstLoad = (savedInstanceState == null);
		// When the manager is not already loading or expanding, this activity starts the work
		// itself. Otherwise it waits for the manager's broadcast and keeps the flags restored from
		// the bundle.
		if(!Audio86051_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio86051_track_types, R.array.Audio86051_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// Decide how to load the playlist
				boolean forceDirectLoad = showingTrackInfo || (trackInfoItem != null);
				// 86400000 ms is 24 hours; 0 is passed instead while track info is being restored.
				long maxAge = forceDirectLoad ? 0L : 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built right away from the four resource arrays,
				// with the saved order and repeat mode, and shown at once.
				playlist = (new PlaylistExpander(this))
					.setName("Audio86051/playlist_514678_532887_86051")
					.setTracks(this, R.array.Audio86051_track_files, R.array.Audio86051_track_titles, R.array.Audio86051_track_descriptions, R.array.Audio86051_track_types)
					.setLoadMode(AdvanceMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				updateListAdapter(lv);
			}
		} else {
			// After rotation these flags come from the bundle, so they are recomputed only on a
			// fresh start.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio86051_track_types, R.array.Audio86051_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio86051_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleTracker.onCreate(this, mainLayout);

		ScreenHelper.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		// Maps the three RingtoneManager types to display names. Any other type throws, so callers
		// must pass one of these three.
		switch(ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return(ringtoneTypeName);
	}

	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present, so the ringtone option is not
		// hidden in that case. Otherwise any phone type other than PHONE_TYPE_NONE counts.
		if(telephonyManager == null) {
			hasTelephony = true;
		} else if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = true;
		}
		return(hasTelephony);
	}

	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// Setting a sound needs mounted external storage; without it the toast names the kind that
		// could not be set.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range position leaves audioItem null and shows the could-not-get-item
				// toast.
				if(playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if(audioItem != null) {
					AudioItemType type = audioItem.getType();
					// Live streams cannot be set. A ringtone is refused on devices without
					// telephony, while notification and alarm sounds are still allowed there.
					if(type.isLiveStream()) {
						String ringtoneTypeName = ringtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
					} else if((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the item, the playlist name as folder, and the type.
						// Broadcasts with the RINGTONE_SET or ERROR action reach
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_FOLDER", playlist.getName());
						intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = ringtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The cast relies on the menu being registered for the list view in onCreate.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Rows outside the playlist get an empty menu.
	    int indexToUse = info.position + listOffset;
	    boolean isValidRow = (playlist != null) && playlist.isValidIndex(indexToUse);
	    if(isValidRow) {
	    	AudioItem audioItem = playlist.getItem(indexToUse);
	    	if(audioItem != null) {
	    		menu.setHeaderTitle(audioItem.getTitle());
	    		// The raw adapter position, without listOffset, becomes the item id;
	    		// onContextItemSelected adds the offset back.
	    		menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	// The ringtone entry also needs telephony, and the track info entry needs a non-null
	    	// item.
	    	if(ringtoneEnabled && hasTelephony()) {
	    		menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	    	}
	    	if(notificationEnabled) {
	    		menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	}
	    	if(alarmEnabled) {
	    		menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	}
	    	if(shareEnabled) {
	    		menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
	    	}
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogBuilder.createAboutDialog(Audio86051.this);
			break;
		case TRACK_INFO_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in a field, so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
					.setOnCancelListener(new CancelDismissListener(this));
				dialog = dialogBuilder.create();
			}
			break;
		case GETTING_TRACK_INFO_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener2, which gets
				// this activity.
				progressDialog.setOnCancelListener(new CancelTaskListener2(this));
				dialog = progressDialog;
			}
			break;
		default:
			// Ids not handled here go to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return(dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track at the
		// moment the menu is created.
		if(shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if(shareProvider != null) {
					shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept for the spinner, and a spinner requested before the menu
		// existed is shown now.
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return(super.onCreateOptionsMenu(menu));
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();
		
		// The pending metadata task is cancelled and forgotten, along with the item it was
		// loading.
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		trackInfoItem = null;
		this.audioService = null;

		// Both drawables are dropped from the background view before the field is cleared.
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		// Negative indexes are skipped; any other position starts that track.
		int indexToUse = position + listOffset;
		if(indexToUse >= 0) {
			playTrack(indexToUse);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			{
				// Scrolls to the service's current index minus listOffset, but only when the
				// service plays this playlist and has a current track.
				if(isPlayingCurrentPlaylist() && (audioService.getPlaylist().getCurrentIndex() != -1)) {
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(Audio86051.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
			}
		case R.id.shuffle_mode_on:
			{
				// The shuffle items leave result false, so they are then also offered to
				// ActionBarHelper and the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
			}
			break;
		case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			}
			break;
		case R.id.repeat_mode_off:
			{
				// Without a playlist the repeat items leave result false and fall through to the
				// helper and superclass.
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
			}
			break;
		case R.id.repeat_mode_single:
			{
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
			}
			break;
		case R.id.repeat_mode_all:
			{
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
			}
			break;
		case R.id.share:
	        startActivity(createShareIntent());
	        result = true;
	        break;
		case R.id.refresh:
			{
				// The list position is saved first, so updateListAdapter can restore it when the
				// expanded playlist is shown.
				savePlaybackPosition();
				expandPlaylist();
				result = true;
				break;
			}
		case R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		default:
			break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if(!result) {
			if(ActionBarHelper.handleMenuItem(this, item)) {
				result = true;
			} else if(super.onOptionsItemSelected(item)) {
				result = true;
			}
		}
		return(result);
	}

	private void showToast(String message) {
		if((message != null) && (message.length() > 0)) {
			// One toast is reused, so a new message replaces the text of one still showing instead
			// of queueing another.
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when playing and the service holds this playlist; otherwise play is
		// shown. So exactly one of the two is visible when both exist.
		final boolean isPlayingCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlayingCurrentPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlayingCurrentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    void playTrack(int trackIndex) {
		if(playlist != null) {
			// The index is set on the playlist before it is handed to the service, which is also
			// told TRACK_INDEX.
			playlist.setCurrentIndex(trackIndex);
		}
		// The item comes from the adapter at the same index. With no item or no service, nothing
		// is started.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if(item != null) {
        	if(audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.applyPlaylist();
        		audioService.setResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", trackIndex);
                startService(intent);
				// Dropping the cached title view makes updateSeekBar set the title from the
				// service's now-playing text.
				trackTitleView = null;
                // If not bound yet, the play intent itself is used to bind. Once bound, the seek
                // bar is refreshed right away.
                if(!serviceBound) {
                	bindRequested = true;
                	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                	updateSeekBar();
                }
        	}
        }
    }
	
	void setCurrentTime(String currentTime) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	private void setTotalTime(String totalTime) {
		if(timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	final void setTrackTitle(String statusText) {
		// The text is stored even when the view is missing, so it survives rotation and can be
		// compared by the receivers.
		this.statusText = statusText;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	void updateListAdapter(ListView lv) {
		if(lv != null) {
			// The adapter is created once, then pointed at the current playlist on later calls.
			if(getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86051);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if(playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll offset saved by savePlaybackPosition, or the top of the list
			// when nothing has been saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int index = 0;
				int top = 0;
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a first load, track 0 is auto-played when the service reports a new session, or
			// is stopped on another playlist. firstLoad is cleared only once a service is
			// available, so a call before binding leaves it for a later call.
			if(firstLoad && (playlist != null)) {
				if(audioService != null) {
	    			boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    			if(audioService.isNewSession() || (audioService.isStopped() && (!isPlayingCurrentPlaylist))) {
	    				playTrack(0);
	    			}
	    			firstLoad = false;
				}
			}
		}
	}

	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if(shuffleIndicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch(playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setPlaylistMode(PlayOrder playOrder, String statusMessage) {
		// The local playlist and the service's playlist both get the order, so the list and
		// playback agree.
		Playlist localPlaylist = playlist;
		if(localPlaylist != null) {
			localPlaylist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				localPlaylist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if(audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if(audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				boolean shouldShuffle = true;
				if(localPlaylist != null) {
					// The service may hold this very list, the one just shuffled above, which
					// is not shuffled again.
					shouldShuffle = !audioPlaylist.isIdentical(localPlaylist);
				}
				if(shouldShuffle) {
					audioPlaylist.shuffle();
				}
			}		
		}
		updateShuffleIndicator(playOrder);
		// The enum name is stored for getPlaylistMode; commit writes it before returning.
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		// Menu items pass null, so only the indicator toggle shows a toast.
		if((statusMessage != null) && (statusMessage.length() > 0)) {
			showToast(statusMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if(repeatIndicator != null) {
			switch(repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		// The service, the local playlist and the preferences all get the new mode; menu items
		// pass null and show no toast.
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		Playlist localPlaylist = playlist;
		if(localPlaylist != null) {
			localPlaylist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if((statusMessage != null) && (statusMessage.length() > 0)) {
			showToast(statusMessage);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			// valueOf returns a constant or throws on an unknown stored name, so the fallback
			// chain below runs only when getSharedPreferences returns null. With nothing stored,
			// OFF is the default.
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if(repeatMode == null) {
			if(playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if(audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return(repeatMode);
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			// Same pattern as getRepeatMode, defaulting to SEQUENTIAL when nothing is stored.
			playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));	
		}
		if(playOrder == null) {
			if(playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if(audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return(playOrder);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saves the list scroll position and the playlist state each time the activity leaves the
		// foreground.
		savePlaybackPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == TRACK_INFO_DIALOG) {
			// The dialog is filled only while showingTrackInfo is set, from the track fields held
			// by this activity.
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleView != null) {
						// An empty title shows a placeholder. Each other field hides its heading,
						// divider and text when it is empty.
						if((trackTitle == null) || (trackTitle.length() == 0)) {
							titleView.setText(getString(R.string.track_has_no_title));
						} else {
							titleView.setText(trackTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if((trackArtist == null) || (trackArtist.length() == 0)) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					} else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistView != null) {
							artistView.setText(trackArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if((trackAlbum == null) || (trackAlbum.length() == 0)) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					} else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumView != null) {
							albumView.setText(trackAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if((trackYear == null) || (trackYear.length() == 0)) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					} else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearView != null) {
							yearView.setText(trackYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if((trackShoutcast == null) || (trackShoutcast.length() == 0)) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					} else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastView != null) {
							shoutcastView.setText(trackShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if((trackDescription == null) || (trackDescription.length() == 0)) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					} else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionView != null) {
							descriptionView.setText(trackDescription);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Restoring the saved scroll is posted to the scroll view rather
								// than done while the dialog is being prepared.
								scrollView.post(new ScrollToPosition(this, scrollView));
							}
						}
					}
				}
			}
		} else if(id == GETTING_TRACK_INFO_DIALOG) {
			if(trackInfoItem != null) {
				final AudioItemType itemType = trackInfoItem.getType();
				// Live streams read their text from the stream URI with ItemTextTask. Other items
				// use MetadataLoadTask for assets or FileInfoLoader for files. Each task is kept
				// in loadTask so onDestroy can cancel it.
				if(itemType.isLiveStream()) {
					final AudioItem item = trackInfoItem;
					final MetadataDialogListenerV2 callback = new MetadataDialogListenerV2(Audio86051.this, item);
					final ItemTextTask itemTextTask = new ItemTextTask(callback);
					loadTask = itemTextTask;
					itemTextTask.execute(item.getUri());
				} else {
					final AudioItem item = trackInfoItem;
					final MetadataLoadedCallback callback = new MetadataLoadedCallback(Audio86051.this, item);
					if(item.isAsset()) {
						final MetadataLoadTask metadataLoader = new MetadataLoadTask(callback);
						loadTask = metadataLoader;
						try {
							// Asset paths are relative to the playlist folder
							String fileName = item.getUri();
							// For example, a.mp3 in a playlist named X is opened as X/a.mp3. An
							// empty name leaves the path as is, and without a playlist the default
							// folder name is used.
							String musicDir = playlist != null ? playlist.getName() : "Audio86051/playlist_514678_532887_86051";
							if((musicDir != null) && (!"".equals(musicDir))) {
								fileName = musicDir + "/" + fileName;
							}
							AssetFileDescriptor song = getAssets().openFd(fileName);
							metadataLoader.execute(song);
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if(handler != null) {
								handler.post(new TrackInfoUpdater(Audio86051.this, item));
							}
						}
					} else {
				        final FileInfoLoader loader = new FileInfoLoader(callback);
				        loadTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else if(handler != null) {
				handler.post(new TrackInfoErrorToast2(Audio86051.this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Checks the submenu entries that match the stored play order and repeat mode each time
		// the menu is shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				int menuItemId = -1;
				PlayOrder playlistMode = getPlaylistMode();
				if(playlistMode == PlayOrder.SEQUENTIAL) {
					menuItemId = R.id.shuffle_mode_off;
				} else {
					menuItemId = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(menuItemId);
				if(item != null) {
					item.setChecked(true);
				}
			}	
		}
		item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				int menuItemId = -1;
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
					case OFF:
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuItemId = R.id.repeat_mode_all;
						break;
					default:
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(menuItemId);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
	    return(super.onPrepareOptionsMenu(menu));
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed. After an expansion it is expanded again; after
		// a save it is loaded back with the 24-hour age limit; other statuses do nothing.
		if(playlistExpandable) {
			LifecycleTracker.onRestart();
			CacheError status = Audio86051_PlaylistManager.readStatus(this);
			if(status == CacheError.EXPANDED) {
				expandPlaylist();
			} else if(status == CacheError.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, when it is applied to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use, so later resumes keep the current scroll.
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The item being loaded is saved, so the metadata request can be made again after
		// rotation.
		if(trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise it is not
		// written and onCreate restores 0.
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.applyColor(this.getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getStreamType(this);
		// bindRequested stays set until onStop, so a repeated onStart before the connection
		// arrives does not bind again.
		if((!serviceBound) && (!bindRequested)) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.devro.rami01.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", AUDIO_STREAM);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);	
		}
		if(!cacheServiceBound) {
			// The cache service is bound whenever cacheServiceBound is false; onStop clears that
			// flag after unbinding.
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and nulls the field, so the next onStart registers it again.
		if(audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.teldelor.devro.rami01.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.teldelor.devro.rami01.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.teldelor.devro.rami01.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio86051$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.teldelor.devro.rami01.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio86051$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.teldelor.devro.rami01.Audio86051.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio86051$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Brings the seek bar, time and buttons in line with the service on every start.
		updateSeekBar();
	}

    final void savePlaylist() {
        // The intent carries only the action and the file name; the playlist is handed over
        // through setCurrentPlaylist before the service is started.
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86051.PlaylistManager.action.SAVE", null, this, Audio86051_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86051_playlist.json");
        Audio86051_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86051.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86051_PlaylistManager.class);
        // Build a fresh playlist for the manager to expand
        final PlaylistExpander expander = new PlaylistExpander(this);
        // The playlist built here has a name and modes but no tracks. The manager gets the
        // resource array ids to fill it and is asked to save after expanding.
        final Playlist expandedPlaylist = expander
            .setName("Audio86051/playlist_514678_532887_86051")
            .setLoadMode(AdvanceMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();
        if(expandedPlaylist != null) {
            Audio86051_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86051_track_files);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86051_track_titles);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86051_track_descriptions);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86051_track_types);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86051_playlist.json");
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
			// If no playlist could be built, the current one is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

	private void savePlaybackPosition() {
	    // Stores the first visible row and its pixel offset from the top, which updateListAdapter
	    // passes to setSelectionFromTop. For example, row 12 scrolled 40 pixels off the top is
	    // saved as index 12 and top -40.
	    int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// State and current index are saved only when a playlist exists.
				if(playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private Intent createShareIntent() {
		String shareText = "";
		// A prepared service supplies the now-playing text, skipped when it is the no-track
		// string, plus the item URI when that is to be shown. Otherwise the playlist's current
		// item is formatted by formatTrackLabel.
		if((audioService != null) && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if((audioItem != null) && audioItem.isUriShown()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = formatTrackLabel(playlist.getCurrentItem());
		}
		// With nothing else to share, the message uses the title from ActionBarHelper.
		if(shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return(intent);
	}

	final void hideRefreshProgress() {
	    if(refreshItem != null) {
	        refreshItem.setActionView(null);
	    }
	    // Clearing the pending flag stops onCreateOptionsMenu from bringing the spinner back.
	    progressPending = false;
	}
    
    final void updateSeekBar() {
		// Looked up on every call, because onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
        	// Seeking is disabled unless the service plays this playlist.
        	if((audioService == null) || (!isPlayingCurrentPlaylist())) {
        		seekBar.setEnabled(false);
        	} else {
        		seekBar.setEnabled(true);
        		if(audioService.isPrepared()) {
        			// The bar's range is the track duration, so progress values are positions in
        			// the unit the service reports.
        			seekBar.setMax(audioService.getDuration());
	    			if(trackTitleView == null) {
	    				setTrackTitle(audioService.getNowPlayingText());
	    			}
	                int seekPosition = audioService.getPosition();
	                // The service reports -1 when there is no position or duration, and that case
	                // is shown as 0:00.
	                if(seekPosition != -1) {
	                    seekBar.setProgress(seekPosition);
	                    setCurrentTime(TimeFormat.format(seekPosition));
	                } else {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	                int duration = audioService.getDuration();
	                if(duration != -1) {
	                    setTotalTime(TimeFormat.format(duration));
	                } else {
	                    setTotalTime("0:00");
	                }			
		        	// The seek updater is scheduled one second ahead, and only while playing.
		        	if(audioService.isPlaying()) {
		        		// about once per second
		                seekBar.postDelayed(seekUpdater, 1000L);
		        	}			
	    		} else {
	        		seekBar.setProgress(0);
	        	}
        		
    			// A new listener is attached on each call, and the buttons follow the service's
    			// playing state.
    			seekBar.setOnSeekBarChangeListener(new SeekBarListener(Audio86051.this));
    			updatePlayPauseButtons(audioService.isPlaying());
        	}
        }
    }

	final boolean isPlayingCurrentPlaylist() {
    	boolean result = false;
    	if((audioService != null) && (playlist != null)) {
    	    Playlist currentPlaylist = audioService.getPlaylist();
    		// Uses isSamePlaylist rather than the isIdentical check used in syncServicePlaylist;
    		// the result is false when either side is missing.
    		result = playlist.isSamePlaylist(currentPlaylist);
    	}
    	return(result);
	}
	
	private void showRefreshProgress() {
        // Without a menu yet, the request is remembered in progressPending and replayed by
        // onCreateOptionsMenu.
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private void loadPlaylist(long maxAge) {
        // maxAge is passed through in milliseconds; the callers here use 0 or 86400000 (24 hours).
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86051.PlaylistManager.action.LOAD", null, this, Audio86051_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86051_playlist.json");
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if((playlistExpandable) && (!Audio86051_PlaylistManager.isSavingOrExpanding(this))) {
	        savePlaylist();
		}
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding, also of a bind still connecting, clears both flags so the next onStart binds again.
		if(serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
	    // The spinner is hidden and its pending flag cleared.
	    hideRefreshProgress();
		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

    /**
     * Created with this activity. onStart and playTrack bind with them, and onStop unbinds them.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnectionV2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(this);
    
}
