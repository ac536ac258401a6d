/*
 * An Android list screen that shows one playlist of audio tracks, with play, pause, previous,
 * next, shuffle and repeat controls over a playback service it binds to in onStart and unbinds in
 * onStop. The playlist is built straight from resource arrays, or, when those arrays need
 * expanding, it is loaded from or expanded into a JSON file by a separate manager service. That
 * manager hands its result back through a static current playlist plus a broadcast. Playback
 * commands go out as intents to the service, and the service's state, position, title and error
 * broadcasts come back to update the seek bar, time, title and buttons. Shuffle and repeat choices
 * are stored in shared preferences and copied into both the activity's playlist and the service's
 * playlist. A context menu sets tracks as ringtones, shares them or opens a track-info dialog
 * whose metadata loads in a background task.
 */
package com.teldelor.devro.rami01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio86046
  extends SherlockListActivity
  implements View.OnClickListener
{
  static boolean resumeOnConnect = true;
  /**
   * Static policy consulted once in onCreate to decide whether the action bar's home button acts
   * as up.
   */
  private static UpNavigationPolicy upPolicy = new UpNavigationPolicy();
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * Background task that onStop cancels and clears.
   */
  private CacheRefreshTask pendingTask;
  /**
   * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog;
   * onSaveInstanceState also reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track-info description, saved and restored with the instance
   * state so the dialog reopens at the same spot.
   */
  int scrollY;
  /**
   * The six track* strings hold what dialog 2 shows; a null or empty value hides that field's
   * heading, rule and text.
   */
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  /**
   * Item whose info is being fetched for dialog 3; a non-null value in saved state means a fetch
   * was in progress when the activity was recreated.
   */
  AudioItem infoItem;
  /**
   * Running metadata task, cancelled in onDestroy so it cannot outlive the activity.
   */
  TrackInfoTask infoTask;
  /**
   * True when the track arrays must be expanded by the playlist manager; it gates saving in onStop
   * and reloading in onRestart.
   */
  private boolean expandable;
  /**
   * True only for a creation without saved state; refreshList clears it after its one auto-play
   * check.
   */
  boolean firstLoad;
  /**
   * Set while the activity is handing over to a configuration change, cleared again in onPause.
   */
  private boolean retaining;
  /**
   * List view scroll state carried from onRestoreInstanceState to onResume, where it is applied
   * once and dropped.
   */
  private Parcelable listState;
  /**
   * The refresh action item; null before the menu exists or when the menu has no refresh entry.
   */
  private MenuItem refreshItem;
  /**
   * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show it
   * later; also kept across recreation.
   */
  private boolean refreshPending;
  /**
   * Whether the options menu keeps its refresh entry; only an expandable playlist sets it.
   */
  private boolean needsRefresh;
  boolean showingTrackInfo;
  /**
   * Added to each list position to get a playlist index; this class never assigns it, so it stays
   * 0 and positions equal indices.
   */
  private int listOffset;
  /**
   * The playlist shown in the list. The service can hold a different one; isPlayingPlaylist tells
   * the two cases apart.
   */
  Playlist playlist;
  PlaylistTask playlistTask;
  SeekBar seekBar;
  /**
   * The view fields below are looked up lazily and cached; onStop clears titleView and seekBar so
   * the next use finds them again.
   */
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView titleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last text given to setTrackTitle, kept even without a title view so it can be saved and
   * restored.
   */
  String statusText;
  /**
   * The bound playback service, null until connected and cleared in onDestroy; callers test it or
   * go through isPlayingPlaylist, which does.
   */
  AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  /**
   * True while the cache service is bound; onStop unbinds and clears it.
   */
  boolean cacheBound;
  AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * -1 marks the theme as not yet resolved; onCreate resolves it once.
   */
  int themeId = -1;
  /**
   * Re-read from preferences on every onStart.
   */
  private StreamType streamType = StreamType.STREAM;
  /**
   * One toast reused by showToast, so a new message replaces the shown text instead of queueing
   * another toast.
   */
  private Toast statusToast = null;
  boolean bound = false;
  /**
   * Set as soon as bindService is called, so onStart does not bind a second time before the
   * connection reports back.
   */
  private boolean binding = false;
  /**
   * These feature flags gate both the context menu entries offered and the actions taken when one
   * is picked.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean blinkVisible = false;
  /**
   * Posts track-info runnables back onto the main thread after a load fails.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded at creation.
   */
  private int rotation = -1;
  private ServiceConnection playerConnection = new AltPlayerServiceConnection(this);
  private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
  /**
   * The ticker drives the time-blink runnable while paused; progressRunnable is posted from
   * updateSeekBar while a track plays.
   */
  ProgressTicker progressTicker = new ProgressTicker(new AltVisibilityBlinkRunnable(this));
  Runnable progressRunnable = new AltProgressUpdateRunnable(this);
  
  /**
   * Builds share text for one item: the title followed by whichever of artist, album and year are
   * non-empty, then the URI if the item shows it, all wrapped in the listening_to string. A null
   * item or one with no title and no URI yields that string with an empty argument.
   */
  private String formatNowPlaying(AudioItem paramAudioItem)
  {
    String str1;
    if (paramAudioItem != null)
    {
      str1 = paramAudioItem.getTitle();
      if ((str1 != null) && (str1.length() > 0))
      {
        String str2 = paramAudioItem.getArtist();
        String str3 = paramAudioItem.getAlbum();
        String str4 = paramAudioItem.getYear();
        boolean bool1 = (str2 != null) && (str2.length() > 0);
        boolean bool2 = (str3 != null) && (str3.length() > 0);
        boolean bool3 = (str4 != null) && (str4.length() > 0);
        // Parentheses are added only when at least one of the three extra fields has text.
        if ((bool1) || (bool2) || (bool3))
        {
          // Parts are joined with ", " in artist, album, year order, skipping empty ones; title
          // "Song" with no artist, album "A" and year "1999" gives "Song (A, 1999)".
          String str5 = str1 + " (";
          if (bool1)
          {
            str5 = str5 + str2;
            if (bool2) {
              str5 = str5 + ", " + str3;
            }
            if (bool3) {
              str5 = str5 + ", " + str4;
            }
          }
          else if (bool2)
          {
            str5 = str5 + str3;
            if (bool3) {
              str5 = str5 + ", " + str4;
            }
          }
          else if (bool3)
          {
            str5 = str5 + str4;
          }
          str1 = str5 + ")";
        }
        // The URI is appended after a space only for items that ask for it to be shown.
        if (paramAudioItem.isUriShown())
        {
          if (str1.length() > 0) {
            str1 = str1 + " ";
          }
          str1 = str1 + paramAudioItem.getUri();
        }
      }
      else
      {
        // Without a title the URI alone names the item, or an empty string if there is none.
        String str6 = paramAudioItem.getUri();
        if ((str6 != null) && (str6.length() > 0)) {
          str1 = paramAudioItem.getUri();
        } else {
          str1 = "";
        }
      }
    }
    else
    {
      str1 = "";
    }
    return getString(R.string.listening_to, str1);
  }
  
  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the position is valid,
   * the item is not a live stream and, for the ringtone type, the device has telephony. Each
   * failed check shows a long toast. When all pass it hands the item, the playlist name and the
   * type to SetRingtoneService.
   */
  private void setItemAsRingtone(int position, int ringtoneType)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem localAudioItem;
        if (playlist.isValidIndex(position)) {
          localAudioItem = playlist.getItem(position);
        } else {
          localAudioItem = null;
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.getType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_FOLDER", playlist.getName());
            localIntent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(localIntent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      // getRingtoneLabel throws for any type other than the three RingtoneManager constants, which
      // are the only ones the callers pass.
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the playlist manager to load the saved JSON file, passing the maximum age it accepts.
   * PlaylistManagerReceiver gets the answer: PLAYLIST_LOADED adopts the result, while
   * PLAYLIST_NOT_LOADED falls back to expandPlaylist.
   */
  private void requestPlaylistLoad(long paramLong)
  {
    Intent localIntent = new Intent("com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.LOAD", null, this, Audio86046_PlaylistManager.class);
    localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86046_playlist.json");
    localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }
  
  /**
   * Attaches the playlist to the list, creating the adapter the first time and swapping the
   * playlist into it after that. It then restores the scroll position that saveListPosition
   * stored. A null list view skips everything, including the auto-play check.
   */
  void refreshList(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86046));
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(playlist);
        }
      }
      // getPreferences gives this activity's private file, the same one saveListPosition writes
      // listIndex and listTop to; both default to 0, the top of the list.
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }
      // Auto-play happens once per fresh creation. It starts track 0 for a new service session,
      // or when the service is stopped and is not already on this playlist.
      // Clearing firstLoad keeps later refreshes from restarting playback.
      if ((firstLoad) && (playlist != null) && (audioService != null))
      {
        boolean bool = playlist.isSamePlaylist(audioService.getPlaylist());
        if ((audioService.isNewSession()) || ((audioService.isStopped()) && (!bool))) {
          playTrack(0);
        }
        firstLoad = false;
      }
    }
  }
  
  /**
   * Any order other than SHUFFLE shows the shuffle-off icon.
   */
  private void updateShuffleIndicator(PlayOrder paramPlayOrder)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView != null) {
      switch (paramPlayOrder)
      {
      case SEQUENTIAL: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }
  
  /**
   * Applies the order to the activity's playlist and to the service's playlist, updates the
   * indicator, and stores the order's name under PLAYLIST_MODE, where getPlayOrder reads it back.
   * Choosing SHUFFLE reshuffles the activity's playlist every time. A null or empty message skips
   * the toast, which is how the menu path stays silent.
   */
  private void setPlayOrder(PlayOrder paramPlayOrder, String paramString)
  {
    if (playlist != null)
    {
      playlist.setPlayOrder(paramPlayOrder);
      if (paramPlayOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist localPlaylist = null;
    if (audioService != null) {
      localPlaylist = audioService.getPlaylist();
    }
    if (localPlaylist != null)
    {
      localPlaylist.setPlayOrder(paramPlayOrder);
      // The service's copy is only shuffled again when it is not already in the list's order
      if ((paramPlayOrder == PlayOrder.SHUFFLE) && ((playlist == null) || (!localPlaylist.isIdentical(playlist)))) {
        localPlaylist.shuffle();
      }
    }
    updateShuffleIndicator(paramPlayOrder);
    // This preferences file is shared with setRepeatMode, getRepeatMode and getPlayOrder, so all
    // four see the same stored modes.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramPlayOrder.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  private void updateRepeatIndicator(RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null) {
      switch (paramRepeatMode)
      {
      case OFF: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default: 
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  /**
   * Mirrors the repeat mode into the service and the activity's playlist, updates the indicator
   * and stores the name under REPEAT_MODE for getRepeatMode; the toast follows the same
   * null-or-empty rule as setPlayOrder.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (audioService != null) {
      audioService.setRepeatMode(paramRepeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(paramRepeatMode);
    }
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0)) {
      showToast(paramString);
    }
  }
  
  /**
   * Creates the shared toast on first use and afterwards only changes its text before showing it
   * again.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null)
      {
        statusToast.setText(paramString);
        statusToast.show();
      }
    }
  }
  
  /**
   * Shows the pause button only when the caller reports playing and the service is on this
   * activity's playlist; otherwise only the play button shows.
   */
  private void updatePlayPauseButtons(boolean paramBoolean)
  {
    boolean bool = (paramBoolean) && (isPlayingPlaylist());
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      if (bool) {
        // Exactly one of play and pause is shown.
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
    {
      if (bool) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Static helper taking the activity explicitly. True only when the cache service is bound, the
   * key is non-empty and the file the cache service maps that key to exists on disk.
   */
  static boolean isCached(Audio86046 paramAudio86046, String paramString)
  {
    return (paramAudio86046.cacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(paramAudio86046.cacheService.getFilePath(paramString)).exists());
  }
  
  /**
   * Makes the index current, hands this playlist to the service and sends it a play intent
   * carrying the index. startService runs the service independently of the binding, and
   * bindService follows only if the activity is not yet bound.
   */
  private void playTrack(int paramInt)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(paramInt);
    }
    // The adapter row at the same position supplies the item; a null item or a missing service
    // leaves the playlist's new current index as the only change.
    AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
    if ((localAudioItem != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.applyPlaylist();
      // Resume is turned off so the service starts the chosen track instead of continuing an
      // earlier one.
      audioService.setResume(false);
      Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      localIntent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", paramInt);
      startService(localIntent);
      // Dropping the cached title view makes updateSeekBar call setTrackTitle with the service's
      // new now-playing text.
      titleView = null;
      if (!bound)
      {
        binding = true;
        bindService(localIntent, playerConnection, Context.BIND_AUTO_CREATE);
        // When a bind was just started, the method returns without updating the seek bar.
        return;
      }
      updateSeekBar();
    }
  }
  
  // Moves the service onto the given playlist, keeping its current track where it can be found again
  private void syncServicePlaylist(Playlist paramPlaylist)
  {
    // A service whose playlist is entirely different is left untouched. One already identical to
    // the activity's list gets only the state copied, and a null service playlist gets only the
    // new playlist.
    if ((audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = audioService.getPlaylist();
      if (localPlaylist != null)
      {
        // This compares with the activity's field; both callers pass that same field as the
        // argument.
        if (!localPlaylist.isIdentical(playlist))
        {
          if (!localPlaylist.isSamePlaylist(paramPlaylist)) {
            return;
          }
          // The service's own index is trusted when it still points at the service's current item.
          // Otherwise the item is searched in the new list, first as an item and then by URI, so
          // an index of 3 whose track moved to 4 becomes 4.
          int i = localPlaylist.getCurrentIndex();
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1) {
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
              }
            }
            else
            {
              i = -1;
            }
          }
          // An index still -1 after the search leaves the new playlist's current index unchanged.
          if (paramPlaylist.isValidIndex(i)) {
            paramPlaylist.setCurrentIndex(i);
          }
        }
        paramPlaylist.setState(audioService.getState());
      }
      audioService.setPlaylist(paramPlaylist);
      audioService.applyPlaylist();
    }
  }
  
  private void setTotalTime(String paramString)
  {
    if (totalTimeView == null) {
      totalTimeView = ((TextView)findViewById(R.id.time_total));
    }
    if (totalTimeView != null) {
      totalTimeView.setText(paramString);
    }
  }
  
  private String getRingtoneLabel(int ringtoneType)
  {
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION: 
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM: 
      return getString(R.string.alarm_sound);
    default: 
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
  }
  
  /**
   * Looks up the view on first use; if the layout has no such view the text is dropped.
   */
  void setCurrentTime(String paramString)
  {
    if (currentTimeView == null) {
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(paramString);
    }
  }
  
  /**
   * Static helpers like this one reset a field of the given activity and return the reset value.
   */
  static AudioItem clearInfoItem(Audio86046 paramAudio86046)
  {
    paramAudio86046.infoItem = null;
    return null;
  }
  
  /**
   * statusText is updated even when no title view exists, so the text still reaches the saved
   * state.
   */
  final void setTrackTitle(String paramString)
  {
    statusText = paramString;
    if (titleView == null) {
      titleView = ((TextView)findViewById(R.id.track_title));
    }
    if (titleView != null) {
      titleView.setText(paramString);
    }
  }
  
  static int resetScrollY(Audio86046 paramAudio86046)
  {
    paramAudio86046.scrollY = 0;
    return 0;
  }
  
  /**
   * Builds an empty playlist header carrying the name, the stored modes and this class as owner,
   * and passes it to the manager through its static current playlist. It then sends the resource
   * array ids for expansion and asks for the result to be saved to the JSON file. The spinner
   * stays on until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or an ERROR_EXPANDING
   * status.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86046_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistExpander(this).setName("Audio86046/playlist_514678_532887_86046").setLoadMode(AdvanceMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
    if (localPlaylist != null)
    {
      // The header must be stored before the service starts, because the intent carries only
      // resource ids and the file name.
      Audio86046_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86046_track_files);
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86046_track_titles);
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86046_track_descriptions);
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86046_track_types);
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86046_playlist.json");
      localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshProgress();
      return;
    }
    // If no header could be built, the user is told and the list is redrawn with whatever playlist
    // it already has.
    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    refreshList(getListView());
  }
  
  static TrackInfoTask clearInfoTask(Audio86046 paramAudio86046)
  {
    paramAudio86046.infoTask = null;
    return null;
  }
  
  /**
   * The stored name wins, with OFF used when the key is absent; valueOf throws
   * IllegalArgumentException for a name that matches no constant. The playlist, then the service,
   * is consulted only when no preferences object is returned.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode localRepeatMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", 0);
    if (localSharedPreferences != null) {
      localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (localRepeatMode == null) {
      if (playlist != null) {
        localRepeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        localRepeatMode = audioService.getRepeatMode();
      } else {
        localRepeatMode = RepeatMode.OFF;
      }
    }
    return localRepeatMode;
  }
  
  /**
   * Same lookup as getRepeatMode, over PLAYLIST_MODE with SEQUENTIAL as the default.
   */
  final PlayOrder getPlayOrder()
  {
    PlayOrder localPlayOrder = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", 0);
    if (localSharedPreferences != null) {
      localPlayOrder = PlayOrder.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (localPlayOrder == null) {
      if (playlist != null) {
        localPlayOrder = playlist.getPlayOrder();
      } else if (audioService != null) {
        localPlayOrder = audioService.getPlayOrder();
      } else {
        localPlayOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return localPlayOrder;
  }
  
  /**
   * Saves the first visible row and the pixel offset of its top, so refreshList can restore the
   * exact scroll. Scrolled to row 5 with its top 20 pixels above the list, it stores 5 and -20,
   * and setSelectionFromTop(5, -20) rebuilds the view. The player state and current index are
   * saved alongside when a playlist exists.
   */
  private void saveListPosition()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j;
    // An empty list has no first child, so the offset is taken as 0.
    if (localView == null) {
      j = 0;
    } else {
      j = localView.getTop();
    }
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (playlist != null)
        {
          localEditor.putString("playerState", playlist.getState().name());
          localEditor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }
  
  /**
   * True only when both exist and the service is on the same playlist as the list; most playback
   * UI updates are skipped otherwise.
   */
  final boolean isPlayingPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }
  
  /**
   * After stopping the ticker the current-time view is forced visible.
   */
  private void stopTimeBlink()
  {
    if ((progressTicker != null) && (currentTimeView != null))
    {
      progressTicker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
   * reports no phone.
   */
  private boolean hasTelephony()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  /**
   * Picks share text in order: the service's now-playing text when it is prepared (ignoring the
   * no_track placeholder), with the current URI appended if shown; else the activity playlist's
   * current item through formatNowPlaying; else "listening to" plus the action bar title.
   */
  private Intent buildShareIntent()
  {
    String localObject = "";
    if ((audioService != null) && (audioService.isPrepared()))
    {
      String str2 = audioService.getNowPlayingText();
      if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track)))) {
        localObject = getString(R.string.listening_to, str2);
      }
      AudioItem localAudioItem = audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.isUriShown()))
      {
        if (localObject.length() > 0) {
          localObject = localObject + " ";
        }
        localObject = localObject + localAudioItem.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      localObject = formatNowPlaying(playlist.getCurrentItem());
    }
    String str1 = localObject;
    // This catches both a prepared service with nothing to report and a playlist with no current
    // track.
    if (localObject.length() == 0) {
      str1 = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    }
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str1);
    return localIntent;
  }
  
  /**
   * Before the menu exists there is no item to put the spinner on, so the request is kept in
   * refreshPending for onCreateOptionsMenu to honour.
   */
  private void showRefreshProgress()
  {
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
      return;
    }
    refreshPending = true;
  }
  
  private void resetProgress()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
  /**
   * Clears any pending request too, so a spinner that never appeared will not show up later when
   * the menu is built.
   */
  final void hideRefreshProgress()
  {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshPending = false;
  }
  
  /**
   * Looks up the seek bar each time, because onStop drops the cached one. The bar is enabled only
   * while the service is on this playlist. Once the service is prepared, the maximum, position,
   * elapsed time and total time come from the service, and -1 for either is shown as 0:00. While
   * playing, progressRunnable is posted one second later. Each call also installs a fresh change
   * listener and syncs the play and pause buttons.
   */
  final void updateSeekBar()
  {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null)
    {
      if ((audioService != null) && (isPlayingPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());
          // The title is set here only after playTrack or onStop dropped the cached title view.
          if (titleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int i = audioService.getPosition();
          if (i != -1)
          {
            seekBar.setProgress(i);
            setCurrentTime(TimeFormat.format(i));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int j = audioService.getDuration();
          if (j != -1) {
            setTotalTime(TimeFormat.format(j));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * The playlist to save travels through the manager's static current playlist, so it is set
   * before the SAVE intent is sent.
   */
  final void savePlaylistFile()
  {
    Intent localIntent = new Intent("com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.SAVE", null, this, Audio86046_PlaylistManager.class);
    localIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", "Audio86046_playlist.json");
    Audio86046_PlaylistManager.setCurrentPlaylist(playlist);
    startService(localIntent);
  }
  
  void startTimeBlink()
  {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }
  
  /**
   * Redraws both indicators from the stored modes, which callers use after the playlist has been
   * replaced.
   */
  void updateModeIndicators()
  {
    updateShuffleIndicator(getPlayOrder());
    updateRepeatIndicator(getRepeatMode());
  }
  
  static PlaylistTask clearPlaylistTask(Audio86046 paramAudio86046)
  {
    paramAudio86046.playlistTask = null;
    return null;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
  }
  
  @Override
  public void onBackPressed()
  {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Handles the player buttons and the two indicator boxes. Play hands this playlist to the
   * service and plays from its current index, or from 0 when no playlist exists. Pause and stop
   * just send the service the matching action.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView != null) {
      switch (paramView.getId())
      {
      case R.id.play: 
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.applyPlaylist();
          Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          localIntent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          localIntent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", 0);
          startService(localIntent);
        }
        break;
      case R.id.pause: 
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case R.id.stop: 
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case R.id.prev: 
        // When the service is on another playlist, previous and next only move the list's current
        // index and redraw it; no playback starts.
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
          if (localBaseAdapter2 != null) {
            localBaseAdapter2.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.next: 
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.next(AdvanceMode.MANUAL);
          BaseAdapter localBaseAdapter1 = (BaseAdapter)getListAdapter();
          if (localBaseAdapter1 != null) {
            localBaseAdapter1.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.indicator_shuffle_box: 
        // Tapping the shuffle box toggles the order and confirms it with a toast.
        if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
          setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        break;
      case R.id.indicator_repeat_box: 
        // Tapping the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
        switch (getRepeatMode())
        {
        case OFF: 
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK: 
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS: 
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default: 
          break;
        }
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * The group id picks the action and the item id gives the row. Groups 1 to 3 set ringtone,
   * notification and alarm sounds, 4 shares, and 6 opens the info progress dialog. Groups 11 to 19
   * drive downloads, playback and cache entries. Any handled group returns true; other groups fall
   * through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int j = paramMenuItem.getItemId();
    // An item id of -1 carries no row, so the superclass handles it.
    if (j == -1) {
      return super.onContextItemSelected(paramMenuItem);
    }
    // Menu items carry the list position as their id
    int k = listOffset + j;
    switch (paramMenuItem.getGroupId())
    {
    case 1: 
      if (ringtoneEnabled) {
        setItemAsRingtone(k, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2: 
      if (notificationEnabled) {
        setItemAsRingtone(k, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3: 
      if (alarmEnabled) {
        setItemAsRingtone(k, RingtoneManager.TYPE_ALARM);
      }
      break;
    case 4: 
      if (shareEnabled)
      {
        Intent localIntent1;
        if (playlist != null)
        {
          // Share text comes from formatNowPlaying for the chosen row, falling back to the action
          // bar title.
          AudioItem localAudioItem2 = playlist.getItem(k);
          if (localAudioItem2 != null)
          {
            String str = formatNowPlaying(localAudioItem2);
            if (str.length() == 0) {
              str = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
            }
            localIntent1 = new Intent("android.intent.action.SEND");
            localIntent1.setType("text/plain");
            localIntent1.putExtra("android.intent.extra.TEXT", str);
          }
          else
          {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            localIntent1 = null;
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          localIntent1 = null;
        }
        if (localIntent1 != null) {
          startActivity(localIntent1);
        }
      }
      break;
    case 6: 
      if (playlist != null)
      {
        AudioItem localAudioItem1 = playlist.getItem(k);
        if (localAudioItem1 != null)
        {
          // Dialog 3's onPrepareDialog reads infoItem to start the metadata load.
          infoItem = localAudioItem1;
          showDialog(3);
        }
      }
      break;
    case 11: 
      if (playlist != null)
      {
        AudioItem localAudioItem4 = playlist.getItem(k);
        // Groups 11 and 12 differ only in autoplay: the last download argument and the AUTOPLAY
        // extra are true for 11 and false for 12. Cacheable items that are not live streams
        // qualify. Without a bound cache service the same request goes to AudioCacheService as an
        // intent.
        if ((localAudioItem4 != null) && (localAudioItem4.isCacheable()) && (!localAudioItem4.getType().isLiveStream()))
        {
          if (cacheService != null)
          {
            cacheService.download(localAudioItem4.getUri(), false, true);
            break;
          }
          Intent localIntent2 = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          localIntent2.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", localAudioItem4.getUri());
          localIntent2.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", true);
          startService(localIntent2);
        }
      }
      break;
    case 12: 
      if (playlist != null)
      {
        AudioItem localAudioItem3 = playlist.getItem(k);
        if ((localAudioItem3 != null) && (localAudioItem3.isCacheable()) && (!localAudioItem3.getType().isLiveStream()))
        {
          if (cacheService != null)
          {
            cacheService.download(localAudioItem3.getUri(), false, false);
            break;
          }
          Intent localIntent3 = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          localIntent3.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", localAudioItem3.getUri());
          localIntent3.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
          startService(localIntent3);
        }
      }
      break;
    case 13: 
      // Cancelling needs the bound cache service; there is no intent fallback here.
      if ((playlist != null) && (cacheService != null))
      {
        AudioItem localAudioItem6 = playlist.getItem(k);
        if (localAudioItem6 != null) {
          cacheService.cancelDownload(localAudioItem6.getUri());
        }
      }
      break;
    case 14: 
      playTrack(k);
      break;
    case 15: 
      playTrack(k);
      break;
    case 16: 
      // Pause and stop apply only when the chosen row is the current track of the playlist the
      // service is playing.
      if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(k)))
      {
        audioService.applyPlaylist();
        audioService.setResume(false);
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      break;
    case 17: 
      if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(k)))
      {
        audioService.applyPlaylist();
        audioService.setResume(false);
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      break;
    case 18: 
      // For the service's current track, this seeks to 0 and records the key with position 0 in
      // the cache service. For any other row it only records the key, and only when the cache
      // service is bound. The list redraws only when something changed.
      if ((audioService != null) && (playlist != null))
      {
        boolean bool;
        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(k)))
        {
          audioService.applyPlaylist();
          audioService.setResume(false);
          audioService.seekTo(0);
          if (cacheService != null) {
            cacheService.addItem(playlist.getItemKey(k), 0);
          }
          bool = true;
        }
        else if (cacheService != null)
        {
          cacheService.addItem(playlist.getItemKey(k), 0);
          bool = true;
        }
        else
        {
          bool = false;
        }
        if (bool)
        {
          BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
          if (localBaseAdapter != null) {
            localBaseAdapter.notifyDataSetChanged();
          }
        }
      }
      break;
    case 19: 
      if (playlist != null)
      {
        AudioItem localAudioItem5 = playlist.getItem(k);
        if (localAudioItem5 != null)
        {
          if (cacheService != null)
          {
            // Like the downloads, deletion uses the bound cache service when there is one and an
            // intent otherwise.
            cacheService.deleteAudio(localAudioItem5.getUri());
            break;
          }
          Intent localIntent4 = new Intent("com.teldelor.devro.rami01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          localIntent4.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", localAudioItem5.getUri());
          startService(localIntent4);
        }
      }
      break;
    default: 
      return super.onContextItemSelected(paramMenuItem);
    }
    return true;
  }
  
  /**
   * Inflates the controls, wires the buttons to onClick, applies the theme and restores saved
   * track-info and menu state. It then chooses the playlist's source. If the manager is already
   * busy, the running job's broadcast is awaited. An expandable playlist is requested from the
   * manager, and any other one is built at once from the resource arrays.
   */
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      localViewStub.setInflatedId(-1);
      View localView = localViewStub.inflate();
      if (localView == null)
      {
        localViewStub.setVisibility(View.GONE);
      }
      else
      {
        TextView localTextView = (TextView)localView.findViewById(R.id.track_title);
        if (localTextView != null) {
          try
          {
            // A colour that fails to parse leaves the title's default colour.
            localTextView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException) {}
        }
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton localImageButton1 = (ImageButton)findViewById(R.id.prev);
    if (localImageButton1 != null) {
      localImageButton1.setOnClickListener(this);
    }
    ImageButton localImageButton2 = (ImageButton)findViewById(R.id.next);
    if (localImageButton2 != null) {
      localImageButton2.setOnClickListener(this);
    }
    View localView3 = findViewById(R.id.indicator_shuffle_box);
    if (localView3 != null) {
      localView3.setOnClickListener(this);
    }
    View localView4 = findViewById(R.id.indicator_repeat_box);
    if (localView4 != null) {
      localView4.setOnClickListener(this);
    }
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      ActionBarHelper.setDisplayOptions(localActionBar, false, upPolicy.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, localActionBar, themeId);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (backgroundImage != null) {
      ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio86046_background_image);
    }
    View localView1 = findViewById(R.id.background_frosting);
    if (localView1 != null) {
      localView1.setBackgroundColor(2134061875);
    }
    boolean bool;
    if (paramBundle != null)
    {
      showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      infoItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      // True when a track-info fetch or the info dialog itself is being restored.
      bool = (infoItem != null) || (showingTrackInfo);
      trackTitle = paramBundle.getString("TrackInfoTitle");
      trackAlbum = paramBundle.getString("TrackInfoAlbum");
      trackArtist = paramBundle.getString("TrackInfoArtist");
      trackYear = paramBundle.getString("TrackInfoYear");
      trackShoutcast = paramBundle.getString("TrackInfoShoutcast");
      trackDescription = paramBundle.getString("TrackInfoDescription");
      scrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      statusText = paramBundle.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshPending = paramBundle.getBoolean("StartProgressWhenActionReady");
      needsRefresh = paramBundle.getBoolean("NeedRefreshAction");
      expandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool = false;
    }
    // Only a fresh creation may auto-play; a recreation after rotation must not restart the track.
    firstLoad = (paramBundle == null);
    if (!Audio86046_PlaylistManager.isLoading(this))
    {
      expandable = Playlist.isExpandable(this, R.array.Audio86046_track_types, R.array.Audio86046_track_files);
      if (expandable)
      {
        needsRefresh = true;
        // A saved playlist is only reused when it is at most a day old, unless track info is being restored
        requestPlaylistLoad((!showingTrackInfo) && (!bool) ? 86400000L : 0L);
      }
      else
      {
        // A non-expandable playlist needs no manager round trip, so it is built and shown at once.
        playlist = new PlaylistExpander(this).setName("Audio86046/playlist_514678_532887_86046").setTracks(this, R.array.Audio86046_track_files, R.array.Audio86046_track_titles, R.array.Audio86046_track_descriptions, R.array.Audio86046_track_types).setLoadMode(AdvanceMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
        refreshList(localListView);
      }
    }
    else
    {
      if (paramBundle == null) {
        // Without saved state the flags are recomputed from the arrays; with saved state the
        // restored values stand. The spinner is shown only while an expansion is running.
        needsRefresh = expandable = Playlist.isExpandable(this, R.array.Audio86046_track_types, R.array.Audio86046_track_files);
      }
      if (Audio86046_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // The hardware volume keys control playback volume.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.init(this);
    // The display may be unavailable, in which case rotation keeps its -1 default.
    Display localDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (localDisplay != null) {
      rotation = localDisplay.getRotation();
    }
  }
  
  /**
   * Each entry's item id is the adapter position, not the playlist index, which is why
   * onContextItemSelected adds listOffset again. The info entry is added only for a real item, and
   * the ringtone entry only on devices with telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneEnabled) && (hasTelephony())) {
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog 0 is the about box. Dialog 2 shows track info in trackInfoView, whose OK and cancel
   * listeners reset a flag. Dialog 3 is the indeterminate wait shown while metadata loads, and
   * cancelling it stops the load.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    case 0: 
      return AboutDialogBuilder.createAboutDialog(this);
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this)).setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
    case 3: 
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new CancelLoadingOnCancelListener(this));
      return localProgressDialog;
    default: 
      return super.onCreateDialog(id);
    }
  }
  
  /**
   * Wires the share provider to the share text current at menu creation. It keeps the refresh item
   * only when needsRefresh is set, replaying a spinner request that arrived earlier.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (shareMenuEnabled)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
        if (localShareActionProvider != null)
        {
          localShareActionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
          localShareActionProvider.setShareIntent(buildShareIntent());
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    if (needsRefresh)
    {
      refreshItem = paramMenu.findItem(R.id.refresh);
      if (refreshPending) {
        showRefreshProgress();
      }
    }
    else
    {
      refreshItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }
  
  /**
   * Cancels the metadata task, drops the service reference and clears the background image's
   * drawables so the bitmap is not held after destruction.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();
    if (infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }
    infoItem = null;
    audioService = null;
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  /**
   * A negative index after adding the offset is not played.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    int i = listOffset + position;
    if (i >= 0) {
      playTrack(i);
    }
    super.onListItemClick(listView, view, position, id);
  }
  
  /**
   * Shuffle choices return false so the base handling still runs for them. Repeat choices do
   * nothing and return false without a playlist. Anything not handled here is offered to
   * ActionBarHelper and then to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop: 
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      bool = true;
      break;
    case R.id.refresh: 
      // The scroll position is saved first so refreshList can restore it once the expanded
      // playlist arrives.
      saveListPosition();
      expandPlaylist();
      bool = true;
      break;
    case R.id.share: 
      startActivity(buildShareIntent());
      bool = true;
      break;
    case R.id.shuffle_mode_on: 
      setPlayOrder(PlayOrder.SHUFFLE, null);
      bool = false;
      break;
    case R.id.shuffle_mode_off: 
      setPlayOrder(PlayOrder.SEQUENTIAL, null);
      bool = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.repeat_mode_all: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool = true;
      }
      else
      {
        bool = false;
      }
      break;
    case R.id.goto_current_track: 
      if ((isPlayingPlaylist()) && (audioService.getPlaylist().getCurrentIndex() != -1)) {
        // The list row is the service's current index minus listOffset.
        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
      bool = true;
      break;
    default: 
      bool = false;
      break;
    }
    return (bool) || (ActionBarHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
  }
  
  @Override
  protected void onPause()
  {
    LifecycleTracker.onPause(this);
    super.onPause();
    saveListPosition();
    retaining = false;
  }
  
  /**
   * Dialog 2 is filled from the saved track strings: title, artist, album, year, stream info and
   * description. For each field the heading, rule and text are shown with 0 (View.VISIBLE) when
   * the value has text and hidden with 8 (View.GONE) otherwise. Dialog 3 starts the background
   * load whose callback fills those strings.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView localTextView1 = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          if ((trackTitle != null) && (trackTitle.length() > 0)) {
            localTextView1.setText(trackTitle);
          } else {
            localTextView1.setText(getString(R.string.track_has_no_title));
          }
        }
        View localView3 = trackInfoView.findViewById(R.id.artist_heading);
        View localView4 = trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackArtist != null) && (trackArtist.length() > 0))
        {
          if (localView3 != null) {
            localView3.setVisibility(0);
          }
          if (localView4 != null) {
            localView4.setVisibility(0);
          }
          if (localTextView2 != null)
          {
            localTextView2.setText(trackArtist);
            localTextView2.setVisibility(0);
          }
        }
        else
        {
          if (localView3 != null) {
            localView3.setVisibility(8);
          }
          if (localView4 != null) {
            localView4.setVisibility(8);
          }
          if (localTextView2 != null) {
            localTextView2.setVisibility(8);
          }
        }
        View localView5 = trackInfoView.findViewById(R.id.album_heading);
        View localView6 = trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackAlbum != null) && (trackAlbum.length() > 0))
        {
          if (localView5 != null) {
            localView5.setVisibility(0);
          }
          if (localView6 != null) {
            localView6.setVisibility(0);
          }
          if (localTextView3 != null)
          {
            localTextView3.setText(trackAlbum);
            localTextView3.setVisibility(0);
          }
        }
        else
        {
          if (localView5 != null) {
            localView5.setVisibility(8);
          }
          if (localView6 != null) {
            localView6.setVisibility(8);
          }
          if (localTextView3 != null) {
            localTextView3.setVisibility(8);
          }
        }
        View localView7 = trackInfoView.findViewById(R.id.year_heading);
        View localView8 = trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackYear != null) && (trackYear.length() > 0))
        {
          if (localView7 != null) {
            localView7.setVisibility(0);
          }
          if (localView8 != null) {
            localView8.setVisibility(0);
          }
          if (localTextView4 != null)
          {
            localTextView4.setText(trackYear);
            localTextView4.setVisibility(0);
          }
        }
        else
        {
          if (localView7 != null) {
            localView7.setVisibility(8);
          }
          if (localView8 != null) {
            localView8.setVisibility(8);
          }
          if (localTextView4 != null) {
            localTextView4.setVisibility(8);
          }
        }
        View localView9 = trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView10 = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackShoutcast != null) && (trackShoutcast.length() > 0))
        {
          if (localView9 != null) {
            localView9.setVisibility(0);
          }
          if (localView10 != null) {
            localView10.setVisibility(0);
          }
          if (localTextView5 != null)
          {
            localTextView5.setText(trackShoutcast);
            localTextView5.setVisibility(0);
          }
        }
        else
        {
          if (localView9 != null) {
            localView9.setVisibility(8);
          }
          if (localView10 != null) {
            localView10.setVisibility(8);
          }
          if (localTextView5 != null) {
            localTextView5.setVisibility(8);
          }
        }
        View localView11 = trackInfoView.findViewById(R.id.description_heading);
        View localView12 = trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackDescription != null) && (trackDescription.length() > 0))
        {
          if (localView11 != null) {
            localView11.setVisibility(0);
          }
          if (localView12 != null) {
            localView12.setVisibility(0);
          }
          if (localTextView6 != null)
          {
            localTextView6.setText(trackDescription);
            localTextView6.setVisibility(0);
            ScrollView localScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null) {
              // The scroll is posted so it runs after the dialog lays out the new text; scrolling
              // now would have no effect.
              localScrollView.post(new ScrollToPositionRunnable2(this, localScrollView));
            }
          }
        }
        else
        {
          if (localView11 != null) {
            localView11.setVisibility(8);
          }
          if (localView12 != null) {
            localView12.setVisibility(8);
          }
          if (localTextView6 != null) {
            localTextView6.setVisibility(8);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem localAudioItem = infoItem;
      if (localAudioItem != null)
      {
        // Live streams are queried by URI through ItemTextTask; other items go through
        // TrackInfoLoadedCallback.
        if (localAudioItem.getType().isLiveStream())
        {
          infoItem = localAudioItem;
          MetadataCallback localStreamInfoCallback = new MetadataCallback(this, localAudioItem);
          ItemTextTask localStreamInfoTask = new ItemTextTask(localStreamInfoCallback);
          infoTask = localStreamInfoTask;
          localStreamInfoTask.execute(new String[] { localAudioItem.getUri() });
        }
        else
        {
          infoItem = localAudioItem;
          TrackInfoLoadedCallback localTrackInfoCallback = new TrackInfoLoadedCallback(this, localAudioItem);
          // Assets live under a folder named after the playlist: a uri "a.mp3" in playlist "P"
          // opens "P/a.mp3", while an empty name opens "a.mp3" itself.
          if (localAudioItem.isAsset())
          {
            MetadataLoadTask localAssetInfoTask = new MetadataLoadTask(localTrackInfoCallback);
            infoTask = localAssetInfoTask;
            try
            {
              String str1 = localAudioItem.getUri();
              String str2 = playlist != null ? playlist.getName() : "Audio86046/playlist_514678_532887_86046";
              String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
              localAssetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            }
            catch (IOException localIOException)
            {
              // On a failed open the task and item are cleared, and a runnable is posted to
              // continue with the item's own data.
              localIOException.printStackTrace();
              infoTask = null;
              infoItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoRunnable2(this, localAudioItem));
              }
            }
          }
          else
          {
            FileInfoLoader localFileInfoTask = new FileInfoLoader(localTrackInfoCallback);
            infoTask = localFileInfoTask;
            localFileInfoTask.execute(new String[] { localAudioItem.getUri() });
          }
        }
      }
      else if (handler != null)
      {
        // With no item to look up, an error runnable is posted instead.
        handler.post(new TrackInfoErrorRunnable(this));
      }
    }
  }
  
  /**
   * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
   * is shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu2 = localMenuItem1.getSubMenu();
      if (localSubMenu2 != null)
      {
        MenuItem localMenuItem2 = localSubMenu2.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem2 != null) {
          localMenuItem2.setChecked(true);
        }
      }
    }
    MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null)
    {
      SubMenu localSubMenu1 = localMenuItem3.getSubMenu();
      if (localSubMenu1 != null)
      {
        RepeatMode localRepeatMode = getRepeatMode();
        int i;
        switch (localRepeatMode)
        {
        case OFF: 
          i = R.id.repeat_mode_off;
          break;
        case ONE_TRACK: 
          i = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          i = R.id.repeat_mode_all;
          break;
        default: 
          i = R.id.repeat_mode_off;
          break;
        }
        MenuItem localMenuItem4 = localSubMenu1.findItem(i);
        if (localMenuItem4 != null) {
          localMenuItem4.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }
  
  /**
   * Only expandable playlists react. A stored EXPANDED status triggers a new expansion, a SAVED
   * status reloads the file if it is at most a day old, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (expandable)
    {
      LifecycleTracker.onRestart();
      CacheError localCacheError = Audio86046_PlaylistManager.readStatus(this);
      if (localCacheError == CacheError.EXPANDED) {
        expandPlaylist();
      } else if (localCacheError == CacheError.SAVED) {
        requestPlaylistLoad(86400000L);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    listState = paramBundle.getParcelable("listState");
  }
  
  /**
   * The saved list state is applied here and then dropped, so it is used once.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleTracker.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    retaining = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * Saves the list state, any in-progress info item and every track-info field under the keys
   * onCreate reads back. The scroll offset is refreshed only while the info dialog is showing;
   * otherwise the last value is saved.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", listState);
    if (infoItem != null) {
      paramBundle.putParcelable("GettingTrackInfo", infoItem);
    }
    paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View localView = trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        scrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", scrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", trackTitle);
    paramBundle.putString("TrackInfoAlbum", trackAlbum);
    paramBundle.putString("TrackInfoArtist", trackArtist);
    paramBundle.putString("TrackInfoYear", trackYear);
    paramBundle.putString("TrackInfoShoutcast", trackShoutcast);
    paramBundle.putString("TrackInfoDescription", trackDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", refreshPending);
    paramBundle.putBoolean("NeedRefreshAction", needsRefresh);
    paramBundle.putBoolean("PlaylistIsExpandable", expandable);
    paramBundle.putString("StatusText", statusText);
  }
  
  /**
   * Binds the playback and cache services unless already bound or binding, and registers the three
   * receivers. Each receiver is created only when null, and onStop unregisters and nulls it, so
   * each start and stop pair registers once. It finishes with updateSeekBar.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.onStart(this);
    ActionBarHelper.applyColor(getSupportActionBar(), themeId);
    streamType = PodcastPreferences.getStreamType(this);
    if ((!bound) && (!binding))
    {
      binding = true;
      // The START action binds and creates the playback service, with player type 0 as in the play
      // button's intent.
      Intent localIntent = new Intent("com.teldelor.devro.rami01.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", 0);
      bindService(localIntent, playerConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.teldelor.devro.rami01.broadcast.STATE_CHANGED");
      localIntentFilter3.addAction("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter3.addAction("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED");
      localIntentFilter3.addAction("com.teldelor.devro.rami01.broadcast.TRACK_CHANGED");
      localIntentFilter3.addAction("com.teldelor.devro.rami01.broadcast.ERROR");
      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, localIntentFilter3);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET");
      localIntentFilter2.addAction("com.teldelor.devro.rami01.SetRingtoneService.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, localIntentFilter2);
      }
    }
    if (playlistReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter1.addAction("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter1.addAction("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter1.addAction("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter1.addAction("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, localIntentFilter1);
      }
    }
    updateSeekBar();
  }
  
  /**
   * Saves an expandable playlist unless a save is already running, cancels the pending task,
   * unbinds both services and unregisters every receiver. It then drops cached views and hides the
   * spinner so onStart begins from a clean state.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((expandable) && (!Audio86046_PlaylistManager.isSaving(this))) {
      savePlaylistFile();
    }
    if (pendingTask != null)
    {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    // Unbinding is done when bound or still binding. binding is also reset so onStart can bind again.
    if ((bound) || (binding))
    {
      unbindService(playerConnection);
      bound = false;
      binding = false;
    }
    if (cacheBound)
    {
      unbindService(cacheConnection);
      cacheBound = false;
    }
    if (audioReceiver != null)
    {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    titleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleTracker.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint()
  {
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    Audio86046 activity;
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {}
  }
  
  /**
   * Reacts to playback broadcasts only while the service is on this activity's playlist;
   * broadcasts for another playlist are ignored.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    final Audio86046 activity;
    
    public AudioServiceReceiver(Audio86046 paramAudio86046)
    {
      activity = paramAudio86046;
    }
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      if (activity.isPlayingPlaylist())
      {
        if ("com.teldelor.devro.rami01.broadcast.STATE_CHANGED".equals(str))
        {
          PlaybackState localPlaybackState = PlaybackState.valueOf(paramIntent.getStringExtra("com.teldelor.devro.rami01.extra.STATE"));
          switch (localPlaybackState)
          {
          // A track being prepared shows its title and the pause button and resets the time to
          // 0:00 before playback begins.
          case Preparing: 
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;
          case Stopped: 
            activity.resetProgress();
            activity.updatePlayPauseButtons(false);
            activity.stopTimeBlink();
            // When stopped, the title is cleared unless it shows the no_track placeholder.
            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing: 
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            break;
          // Pausing starts the ticker; Preparing, Stopped and Playing all stop it.
          case Paused: 
            activity.updatePlayPauseButtons(false);
            activity.startTimeBlink();
            break;
          default: 
            break;
          }
          // Every state change redraws the list so the row markers follow the service.
          BaseAdapter localBaseAdapter = (BaseAdapter)activity.getListAdapter();
          if (localBaseAdapter != null) {
            localBaseAdapter.notifyDataSetChanged();
          }
        }
        else if ("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED".equals(str))
        {
          if (activity.seekBar != null)
          {
            int i = paramIntent.getIntExtra("com.teldelor.devro.rami01.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(i);
            activity.setCurrentTime(TimeFormat.format(i));
          }
        }
        else if ("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
        {
          String str2 = paramIntent.getStringExtra("com.teldelor.devro.rami01.extra.NOW_PLAYING_TEXT");
          if ((str2 != null) && (str2.length() != 0))
          {
            // Text that arrives while the service is stopped is blanked unless the title shows the
            // no_track placeholder; empty or missing text becomes that placeholder.
            if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
              str2 = "";
            }
          }
          else
          {
            str2 = activity.getString(R.string.no_track);
          }
          activity.setTrackTitle(str2);
        }
        else if ((!"com.teldelor.devro.rami01.broadcast.TRACK_CHANGED".equals(str)) && ("com.teldelor.devro.rami01.broadcast.ERROR".equals(str)))
        {
          String str1 = paramIntent.getStringExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE");
          if (str1 != null) {
            activity.setTrackTitle(str1);
          }
        }
      }
    }
  }
  
  /**
   * Applies the manager's results. A loaded or expanded playlist replaces the activity's one, gets
   * the stored modes and syncs into the service, then the list and indicators redraw. A failed
   * load falls back to expansion, and an expansion error hides the spinner.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    final Audio86046 activity;
    
    public PlaylistManagerReceiver(Audio86046 paramAudio86046)
    {
      activity = paramAudio86046;
    }
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      boolean bool1 = true;
      String str1 = paramIntent.getAction();
      if ("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
      {
        // The new playlist goes straight to the service only when the service exists and has no
        // playlist or the one being shown, checked before the new playlist is adopted.
        if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
          bool1 = false;
        }
        RepeatMode localRepeatMode2 = activity.getRepeatMode();
        PlayOrder localPlayOrder2 = activity.getPlayOrder();
        Playlist localPlaylist4 = Audio86046_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist4 != null)
        {
          activity.playlist = localPlaylist4;
          // The stored modes are reapplied so user preferences override whatever the loaded
          // playlist carries.
          activity.playlist.setRepeatMode(localRepeatMode2);
          activity.playlist.setPlayOrder(localPlayOrder2);
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          activity.updateModeIndicators();
          // The loaded playlist is written back to the file at once.
          activity.savePlaylistFile();
          if (bool1)
          {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.applyPlaylist();
          }
          activity.updateSeekBar();
          // A paused service on this playlist restarts the ticker for the new list.
          if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused)) {
            activity.startTimeBlink();
          }
        }
      }
      else if ("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1))
      {
        activity.expandPlaylist();
      }
      else if ("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1))
      {
        if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
          bool1 = false;
        }
        RepeatMode localRepeatMode1 = activity.getRepeatMode();
        PlayOrder localPlayOrder1 = activity.getPlayOrder();
        Playlist localPlaylist2 = Audio86046_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist2 != null)
        {
          activity.playlist = localPlaylist2;
          activity.playlist.setRepeatMode(localRepeatMode1);
          activity.playlist.setPlayOrder(localPlayOrder1);
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshList(activity.getListView());
          activity.updateModeIndicators();
          // No save follows an expansion because expandPlaylist asked the manager to save after
          // expanding.
          if (bool1)
          {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.applyPlaylist();
          }
        }
        // The spinner is hidden even when the manager returned no playlist.
        activity.hideRefreshProgress();
      }
      else if ((!"com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1)) && ("com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.ERROR".equals(str1)))
      {
        String str3 = paramIntent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.STATUS");
        if (str3 != null) {
          // Among error statuses, only ERROR_EXPANDING affects the UI here, by hiding the spinner.
          switch (CacheError.valueOf(str3))
          {
          case ERROR_EXPANDING: 
            activity.hideRefreshProgress();
            break;
          default: 
            break;
          }
        }
      }
    }
  }
  
  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
   * unregistered in onStop.
   */
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    final Audio86046 activity;
    
    public SetRingtoneReceiver(Audio86046 paramAudio86046)
    {
      activity = paramAudio86046;
    }
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      if (!"com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET".equals(str)) {
        "com.teldelor.devro.rami01.SetRingtoneService.ERROR".equals(str);
      }
    }
  }
}
