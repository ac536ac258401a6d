/*
 * Shows a list of audio tracks with player controls. Playback goes through a bound AudioService,
 * downloads and deletions through AudioCacheService, and loading, expanding and saving of the list
 * through the Audio86047_PlaylistManager service. onStart binds both services and registers three
 * receivers that write into this activity's package-visible fields, and onStop undoes this and
 * drops cached views. Play order and repeat mode live in a shared preferences file and are reread
 * on each query. Every setPlaylist call here is followed by applyPlaylist. Track details are
 * fetched by a background task started from a progress dialog, then shown in a second dialog.
 */
package com.teldelor.devro.rami01;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * The one onClick method below is the listener for the play, pause, prev, next, shuffle and repeat
 * views that onCreate wires up; the receivers in this package reach into its package-visible
 * fields and methods directly.
 */
@SuppressWarnings("unused")
public class Audio86047 extends SherlockListActivity
    implements View.OnClickListener
{
        
    static boolean resumeOnConnect = true;
    /**
     * Theme id, -1 until onCreate asks ActionBarHelper for it; onCreate queries only while it is
     * still -1, and onStart and the share fallback text pass it back to ActionBarHelper.
     */
    int themeStyle = -1;
    private StreamType playerType = StreamType.STREAM;
    /**
     * Cached seek bar, shared with the audio receiver. refreshSeekBar looks it up again on each
     * call and onStop nulls it. The receiver's Stopped branch re-finds it when null, while its
     * position handler skips updates until it is set.
     */
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    /**
     * Cached title view. onStop and playTrack reset it to null, which makes setTrackTitle find it
     * again and tells refreshSeekBar to rewrite the title from the service.
     */
    private TextView trackTitleView = null;
    private ImageView backgroundImage = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    /**
     * Single toast reused by showToast: its text is replaced and it is shown again, rather than a
     * new toast being made for each message.
     */
    private Toast statusToast = null;

    /**
     * Last text passed to setTrackTitle, kept even when no title view is found. It is saved as
     * StatusText and restored in onCreate. The audio receiver compares it with the no_track string
     * to decide whether to blank the title.
     */
    String statusText = null;

    private static UpNavigationPolicy upPolicy = new UpNavigationPolicy();
    /**
     * Name given to every playlist this activity builds, and the asset folder used for track-info
     * lookups when no playlist is loaded.
     */
    private static final String EXTERNAL_PLAYLIST_ID = "Audio86047/playlist_514678_532887_86047";
    /**
     * File name the playlist manager service is given for loading, saving and saving after
     * expansion.
     */
    private static final String PLAYLIST_FILENAME = "Audio86047_playlist.json";

    /**
     * Bound service instances, null until assigned; onDestroy sets audioService back to null. Most
     * calls into audioService are guarded by a null check or by isPlayingFromService. Download and
     * delete fall back to starting AudioCacheService by intent when audioCacheService is null.
     */
    AudioService audioService = null;
    AudioCacheService audioCacheService = null;

    /**
     * Binding bookkeeping. onStart binds only when both flags are false, and it sets
     * bindingRequested; playTrack also sets it when it binds. onStop unbinds both connections when
     * either flag is true, then clears both.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    boolean paused;
    private Audio86047$AudioServiceReceiver audioServiceReceiver = null;
    private Audio86047$SetRingtoneReceiver setRingtoneReceiver = null;
    private Audio86047$PlaylistManagerReceiver playlistManagerReceiver = null;
    /**
     * Created in the activity's constructor, so it posts to the main thread; the track-info result
     * and error runnables are sent through it.
     */
    private final Handler handler = new Handler();
    /**
     * Feature switches for the ringtone, notification, alarm and share context entries:
     * onCreateContextMenu adds an entry only when its switch is true, and onContextItemSelected
     * checks again before acting. shareActionEnabled decides whether the options menu keeps its
     * share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean shouldRefreshOnResume = false;

    // Dialogs
    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids for showDialog: onCreateDialog builds each dialog once and onPrepareDialog fills
     * it before every showing.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int FETCHING_TRACK_INFO_DIALOG = 3;

    // Context menu groups
    private static final int RINGTONE_MENU = 1;
    /**
     * Group ids for context menu entries. Each entry's item id is the list row position, not the
     * playlist index, so onContextItemSelected adds listOffset before using it.
     */
    private static final int NOTIFICATION_SOUND_MENU = 2;
    private static final int ALARM_SOUND_MENU = 3;
    private static final int SHARE_MENU = 4;
    private static final int TRACK_INFO_MENU = 6;
    private static final int DOWNLOAD_TRACK_AUTOPLAY_MENU = 11;
    private static final int DOWNLOAD_TRACK_NO_AUTOPLAY_MENU = 12;
    private static final int CANCEL_DOWNLOAD_MENU = 13;
    private static final int PLAY_TRACK_MENU = 14;
    private static final int RESTART_TRACK_MENU = 15;
    private static final int PAUSE_TRACK_MENU = 16;
    private static final int STOP_TRACK_MENU = 17;
    private static final int REFRESH_TRACK_MENU = 18;
    private static final int DELETE_TRACK_MENU = 19;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * fields and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track-info text. It is saved as TrackInfoScrollY only while the
     * dialog is showing, and onCreate restores it with 0 as default.
     */
    int trackInfoScrollY;
    
    /**
     * Builds the "listening to" share text for one item. With no title it falls back to the URI,
     * or to an empty argument when that is empty too. With a title, any non-empty artist, album
     * and year follow in parentheses, comma-separated and in that order, e.g. title
     * "Intro", artist "Ann", no album gives "Intro (Ann)".
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlaying = audioItem != null ? audioItem.getTitle() : "";
        boolean hasArtist = false;
        boolean hasAlbum = false;
        boolean hasYear = false;

        // The title counts as missing when it is null or empty, or when there is no item at all.
        // Then only the URI, or an empty string, is used, and no metadata or extra URI is added.
        if (audioItem == null || nowPlaying == null || nowPlaying.length() == 0)
        {
            nowPlaying = audioItem != null ? audioItem.getUri() : "";

            if (nowPlaying != null && nowPlaying.length() > 0)
                nowPlaying = audioItem.getUri();
            else
                nowPlaying = "";
        }
        else
        {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            hasArtist = artist != null && artist.length() > 0;
            hasAlbum = album != null && album.length() > 0;
            hasYear = year != null && year.length() > 0;
            // Metadata goes in one parenthesised group only when at least one of artist, album or
            // year is non-empty, so a bare title gets no empty "()".
            if (hasArtist || hasAlbum || hasYear)
            {
                String metadata = nowPlaying + " (";
                if (hasArtist)
                {
                    metadata = metadata + artist;
                    if (hasAlbum)
                        metadata = metadata + ", " + album;
                    if (hasYear)
                        metadata = metadata + ", " + year;
                }
                else
                {
                    // Without an artist the group starts at the album, e.g. title "Intro", album
                    // "Live", year "1999" gives "Intro (Live, 1999)"; with only a year it is
                    // "Intro (1999)".
                    if (hasAlbum)
                    {
                        metadata = metadata + album;
                        if (hasYear)
                            metadata = metadata + ", " + year;
                    }
                    else
                    {
                        if (hasYear)
                            metadata = metadata + year;
                    }
                }
                metadata = metadata + ")";
                nowPlaying = metadata;
            }
            // When the item asks for its URI to be shown, the URI is appended after a space, or on
            // its own if the text so far is empty.
            if (audioItem.isUriShown())
            {
                if (nowPlaying.length() > 0)
                    nowPlaying = nowPlaying + " ";
                nowPlaying = nowPlaying + audioItem.getUri();
            }
        }
        // The text is passed as the argument of the listening_to string resource, so callers get
        // the formatted sentence, not the raw title.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Connection objects made once per activity instance. onStop must pass these same instances to
     * unbindService, and playTrack reuses serviceConnection when it binds.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * List view state from onSaveInstanceState or onRestoreInstanceState. onResume applies it once
     * and then clears it, so later resumes keep the current scroll.
     */
    private Parcelable savedListState;

    /**
     * Checks run in a fixed order, each failure ending in a long toast: external storage mounted,
     * a playlist loaded, a valid index with an item, not a live stream, and, for the ringtone type
     * only, a phone radio. Only when all pass is SetRingtoneService started with the item, the
     * playlist name as folder and the ringtone type. Its outcome is broadcast to the actions
     * SetRingtoneReceiver listens for.
     */
    private void setAsRingtoneOrSound(int itemNo, int type)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (playlist != null)
            {
                AudioItem audioItem = playlist.isValidIndex(itemNo) ? playlist.getItem(itemNo) : null;
                if (audioItem != null)
                {
                    if (audioItem.getType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.AUDIO_FOLDER", playlist.getName());
                        intent.putExtra("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the three RingtoneManager types used here to their label strings for messages. Any
     * other type throws IllegalArgumentException; every caller in this class passes one of the
     * three constants.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String label;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A device counts as having telephony unless it reports PHONE_TYPE_NONE. When no
        // TelephonyManager is returned the answer is true, so the ringtone option stays available.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Playlist shown in the list. The playlist manager receiver replaces it when a load or
     * expansion finishes, and isPlayingFromService compares it with the service's playlist.
     */
    Playlist playlist;
    PlaylistTask playlistLoadTask;
    /**
     * Whether the track list comes from the playlist manager rather than being built directly from
     * the resource arrays. It is kept across recreation, and it decides whether onStop saves the
     * playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; onCreateOptionsMenu removes the item when
     * this is false.
     */
    private boolean needRefreshAction;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Records the list's scroll position (first visible row and its pixel offset) plus the
     * playlist's state and current index in this activity's private preferences. updateListView
     * reads listIndex and listTop back to restore the scroll, and commit writes synchronously.
     */
    private void savePlaybackPosition()
    {
        int index = getListView().getFirstVisiblePosition();

        View firstRow = getListView().getChildAt(0);
        // An empty list has no first child, so the offset falls back to 0.
        int top = (firstRow == null) ? 0 : firstRow.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    // The player state is stored by enum name and the track as an index, which may
                    // be -1 when none is selected.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist is loaded and isSamePlaylist says the service
     * is playing that playlist. Callers rely on the first part to use audioService afterwards
     * without their own null check.
     */
    final boolean isPlayingFromService()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Chooses the share text in order. With a prepared service it is listening_to around its
     * now-playing text, unless that text is empty or the no_track placeholder, with the item's URI
     * appended when isUriShown. Otherwise it is buildNowPlayingText for the playlist's current
     * item. Example: a prepared service whose text is no_track and whose item shows its URI gives
     * just the URI.
     */
    private Intent createShareIntent()
    {
        String context = "";
        if (audioService != null && audioService.isPrepared())
        {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                context = getString(R.string.listening_to, nowPlayingText);

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown())
            {
                if (context.length() > 0)
                    context = context + " ";
                context = context + audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
            context = buildNowPlayingText(playlist.getCurrentItem());
        // Still empty only when nothing above produced text, e.g. a service that is not prepared
        // and a playlist with no current index; the action bar title is used then.
        if (context.length() == 0)
            context = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context);
        return intent;
    }

    /**
     * Refresh item of the options menu, null when needRefreshAction is false or before
     * onCreateOptionsMenu runs.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the refresh item exists; onCreateOptionsMenu replays
     * the request, and the flag is saved as StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;

    /**
     * onCreate can ask for a spinner before the options menu exists, so without an item the
     * request is only recorded. With an item, the progress layout becomes its action view and the
     * pending flag is cleared.
     */
    private void showRefreshSpinner()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
            refreshInProgress = true;
    }

    /**
     * Also cancels a pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshSpinner()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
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
     * Handles the player controls. Play, pause and stop need a bound service and do nothing
     * otherwise. Prev and next go to the service only when it is playing this playlist, and
     * otherwise just move the local selection.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int resourceId = view.getId();
            if (resourceId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is given this activity's playlist and told to apply it before
                    // the play intent, so playback starts from this list; without a playlist the
                    // track index extra is 0.
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (resourceId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (resourceId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (resourceId == R.id.prev)
            {
                // When the service plays another list or none, stepping back only changes the
                // local current index and redraws the rows; nothing starts playing.
                if (isPlayingFromService())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (resourceId == R.id.next)
            {
                if (isPlayingFromService())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    // Manual advance, as opposed to the automatic mode the playlists here are
                    // built with.
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (resourceId == R.id.indicator_shuffle_box)
            {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other order becomes SEQUENTIAL, each
                // with a toast.
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (resourceId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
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
                }
            }
        }
    }

    /**
     * Item ids are list positions; -1 and unknown groups go to the default handling. Each known
     * group returns true whether or not it could act, so cases it cannot handle are silent except
     * where a toast is shown.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemNo = item.getItemId();
        if (itemNo == -1)
            return super.onContextItemSelected(item);

        // Turns the list position into a playlist index; e.g. position 3 with listOffset 2 is
        // playlist item 5.
        itemNo += listOffset;

        switch (item.getGroupId())
        {
            case RINGTONE_MENU:
                if (ringtoneEnabled)
                    setAsRingtoneOrSound(itemNo, RingtoneManager.TYPE_RINGTONE);
                return true;

            case NOTIFICATION_SOUND_MENU:
                if (notificationSoundEnabled)
                    setAsRingtoneOrSound(itemNo, RingtoneManager.TYPE_NOTIFICATION);
                return true;

            case ALARM_SOUND_MENU:
                if (alarmSoundEnabled)
                    setAsRingtoneOrSound(itemNo, RingtoneManager.TYPE_ALARM);
                return true;

            case SHARE_MENU:
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        // Share starts an ACTION_SEND activity with the buildNowPlayingText
                        // sentence for the chosen row; a missing item or playlist shows a toast
                        // instead.
                        AudioItem audioItem = playlist.getItem(itemNo);
                        if (audioItem != null)
                        {
                            String context = buildNowPlayingText(audioItem);
                            if (context.length() == 0)
                                context = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, context);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (intent != null)
                        startActivity(intent);
                }
                return true;

            case TRACK_INFO_MENU:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemNo);
                    if (audioItem != null)
                    {
                        // The item must be stored before showDialog, because onPrepareDialog for
                        // the fetching dialog reads pendingTrackInfoItem to start the lookup.
                        pendingTrackInfoItem = audioItem;
                        showDialog(FETCHING_TRACK_INFO_DIALOG);
                    }
                }
                return true;

            case DOWNLOAD_TRACK_AUTOPLAY_MENU:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemNo);
                    // Only cacheable, non-live items can be downloaded. A bound cache service is
                    // called directly; otherwise AudioCacheService is started with the DOWNLOAD
                    // action, the URI and AUTOPLAY true. The next group does the same with
                    // AUTOPLAY false.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                    {
                        if (audioCacheService != null) 
                            audioCacheService.download(audioItem.getUri(), false, true);
                        else
                        {
                            Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                return true;

            case DOWNLOAD_TRACK_NO_AUTOPLAY_MENU:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemNo);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.download(audioItem.getUri(), false, false);
                        else
                        {
                            Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                return true;

            case CANCEL_DOWNLOAD_MENU:
                // Cancelling needs the bound cache service and has no intent fallback.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(itemNo);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                return true;

            case PLAY_TRACK_MENU:
                playTrack(itemNo);
                return true;

            case RESTART_TRACK_MENU:
                playTrack(itemNo);
                return true;

            case PAUSE_TRACK_MENU:
                // Pausing acts only when the row is the current track of the playlist the service
                // is playing; resume is turned off first, then the pause intent is sent. Stop
                // below follows the same rule.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemNo))
                {
                    audioService.applyPlaylist();
                    audioService.setResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                return true;

            case STOP_TRACK_MENU:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemNo))
                {
                    audioService.applyPlaylist();
                    audioService.setResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;

            case REFRESH_TRACK_MENU:
                // Refresh resets the track's saved position in the cache service to 0
                // (the second argument). For the current track of the active playlist it also resets the
                // service position to 0 and turns resume off first.
                if (audioService != null && playlist != null)
                {
                    boolean didRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemNo))
                    {
                        audioService.applyPlaylist();
                        audioService.setResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.addItem(playlist.getItemKey(itemNo), 0);
                        didRefresh = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.addItem(playlist.getItemKey(itemNo), 0);
                        didRefresh = true;
                    }
                    // Rows are redrawn only if a position was actually reset, which needs either
                    // the active current track or a bound cache service.
                    if (didRefresh)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                return true;

            case DELETE_TRACK_MENU:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemNo);
                    if (audioItem != null)
                    {
                        // Deletion goes through the bound cache service when there is one,
                        // otherwise through a DELETE intent carrying the URI.
                        if (audioCacheService != null)
                            audioCacheService.deleteAudio(audioItem.getUri());
                        else
                        {
                            Intent intent = new Intent("com.teldelor.devro.rami01.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Distance between list positions and playlist indexes: it is added to row positions and
     * subtracted when selecting the current track. Its Java default is 0.
     */
    private int listOffset;

    /**
     * Builds the screen in order: inflate the controls, wire listeners, apply the theme, restore
     * saved state, then get the playlist. The playlist is either requested from the playlist
     * manager, built from resources, or awaited from a load already running. It appears later
     * through the manager receiver in the first and last cases and at once in the second.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls layout keep its own id instead of taking the
            // stub's.
            musicControlsStub.setInflatedId(View.NO_ID);

            View inflatedView = musicControlsStub.inflate();
            if (inflatedView == null)
            {
                musicControlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (textView != null)
                {
                    // A colour the parser rejects leaves the title's default colour in place.
                    try
                    {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException exception)
                    {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null)
            box.setOnClickListener(this);

        box = findViewById(R.id.indicator_repeat_box);
        if (box != null)
            box.setOnClickListener(this);

        if (themeStyle == -1)
            themeStyle = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setDisplayOptions(actionBar, false, upPolicy.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio86047_background_image);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7F333333);

        boolean restoredTrackInfo = false;
        // Restores the track-info dialog state, the title text, the pending spinner request and
        // the playlist flags saved by onSaveInstanceState under the same keys.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the saved state had a lookup in progress or the info dialog open; used
            // below to choose the playlist's maximum age.
            restoredTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // Replayed once the options menu exists; see showRefreshSpinner.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, not a recreation, lets updateListView auto-start the first track.
        initialSyncPending = savedInstanceState == null;

        // When the manager is already loading, the playlist arrives by broadcast, so none is built
        // here.
        if (!Audio86047_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio86047_track_types, R.array.Audio86047_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is one day, passed as the maximum age of the saved playlist file;
                // with track info pending or shown, the age passed is 0.
                loadPlaylist(!showingTrackInfo && !restoredTrackInfo ? 86400000L : 0L);
            }
            else
            {
                // A non-expandable list is built straight from the track resource arrays with the
                // stored play order and repeat mode, and shown at once.
                playlist = new PlaylistExpander(this)
                    .setName(EXTERNAL_PLAYLIST_ID)
                    .setTracks(this, R.array.Audio86047_track_files,
                        R.array.Audio86047_track_titles,
                        R.array.Audio86047_track_descriptions,
                        R.array.Audio86047_track_types)
                    .setLoadMode(AdvanceMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();

                updateListView(listView);
            }
        }
        else
        {
            // On a fresh start during a load the flags are computed here; after recreation they
            // came from the saved state.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio86047_track_types, R.array.Audio86047_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows, or queues, the spinner while the manager is expanding.
            if (Audio86047_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleTracker.onCreate(this, layout);

        ScreenHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    private int displayRotation = -1;

    /**
     * Every entry uses the row position as item id, so onContextItemSelected must add listOffset.
     * Rows outside the playlist get no entries from this method. Track info is offered only for
     * rows with an item, and the ringtone entry only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Converts the row position to a playlist index the same way onContextItemSelected does.
        int itemNo = contextMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemNo))
        {
            AudioItem audioItem = playlist.getItem(itemNo);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && hasTelephony())
                menu.add(RINGTONE_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationSoundEnabled)
                menu.add(NOTIFICATION_SOUND_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled)
                menu.add(ALARM_SOUND_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(SHARE_MENU, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id and reused, so only structure is set here;
     * onPrepareDialog fills content and starts work each time one is shown. Both ways out of the
     * info dialog go through the ClearBusy listeners, and cancelling the progress dialog goes
     * through CancelTaskOnDismiss.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case ABOUT_DIALOG:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearBusyOnClick(this))
                    .setOnCancelListener(new ClearBusyOnCancel(this));
                dialog = builder.create();
                break;

            case FETCHING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnDismiss(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the player state when the
     * menu was created. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
                
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshSpinner();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task, drops the pending item and service reference, and
     * releases the background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row to a playlist index and plays it; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int itemNo = position + listOffset;

        if (itemNo >= 0)
            playTrack(itemNo);

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Stop, refresh, share and go-to-current are always marked handled. The shuffle choices act
     * but are not marked handled, and repeat choices are handled only with a playlist. Unhandled
     * items go to ActionBarHelper and then to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateListView can restore it after the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // The service's current index is turned into a row by subtracting listOffset.
                if (isPlayingFromService() && audioService.getPlaylist().getCurrentIndex() != -1)
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll and player state on every pause.
     */
    @Override
    protected void onPause()
    {
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Finds the view lazily and caches it; if the layout has none, the text is dropped.
     */
    void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Reads the play order from the shared preferences file by enum name, with SEQUENTIAL's name
     * as default. Because of that default, the fallbacks below (playlist, then service, then
     * SEQUENTIAL) apply only if the preferences object is null. A stored name with no matching
     * constant makes Enum.valueOf throw IllegalArgumentException.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
            playOrder = Enum.valueOf(PlayOrder.class, prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (playOrder == null)
        {
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Same scheme as getPlaylistMode for the REPEAT_MODE key, defaulting to OFF.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
            repeatMode = Enum.valueOf(RepeatMode.class, prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * For the info dialog, fills the title, or a placeholder, and shows each of the artist, album,
     * year, shoutcast and description sections only when its text is non-empty. An empty section
     * has its heading, rule and text hidden together. For the fetching dialog, starts the lookup
     * that fits the pending item and records it in pendingTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG)
        {
            // Nothing is filled unless showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll restore is posted to the scroll view rather than run now, so
                        // it happens after this method has set the new text.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == FETCHING_TRACK_INFO_DIALOG)
        {
            // Without a pending item no task starts and the error toast is posted instead.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null)
            {
                // Live streams get their info from an ItemTextTask on the URI; other items are
                // read as assets or as files.
                if (audioItem.getType().isLiveStream())
                {
                    pendingTrackInfoItem = audioItem;
                    AudioMetadataCallback callback = new AudioMetadataCallback(this, audioItem);
                    ItemTextTask task = new ItemTextTask(callback);
                    pendingTask = task;
                    task.execute(audioItem.getUri());
                }
                else
                {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoListener callback = new TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset())
                    {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingTask = task;
                        try
                        {
                            String filePath = audioItem.getUri();
                            // Assets are opened from the folder named after the playlist, e.g.
                            // playlist name "list" and URI "a.mp3" give "list/a.mp3"; an empty
                            // name leaves the URI alone.
                            String assetFolder = playlist != null ? playlist.getName() : EXTERNAL_PLAYLIST_ID;
                            if (assetFolder != null && !"".equals(assetFolder))
                                filePath = assetFolder + "/" + filePath;
                            AssetFileDescriptor afd = getAssets().openFd(filePath);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackInfoRunnable is posted for the item instead of running a
                            // task.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new ShowTrackInfoRunnable(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        // Items that are not assets are loaded by FileInfoLoader from their URI.
                        FileInfoLoader loader = new FileInfoLoader(callback);
                        pendingTask = loader;
                        loader.execute(audioItem.getUri());
                    }
                }
            }
            else if (handler != null)
                handler.post(new TrackInfoErrorToast(this));
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode each time the
     * menu is shown; an unexpected repeat value checks the OFF entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null)
        {
            SubMenu shuffleModeSubmenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubmenu != null)
            {
                PlayOrder playOrder = getPlaylistMode();
                int shuffleModeItemId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleModeSubmenu.findItem(shuffleModeItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            SubMenu repeatModeSubmenu = repeatModeItem.getSubMenu();
            if (repeatModeSubmenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                switch (repeatMode)
                {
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
                MenuItem item = repeatModeSubmenu.findItem(menuItemId);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a manager-backed playlist, reacts to the manager's stored status: EXPANDED triggers a
     * new expansion, SAVED a load with a one-day maximum age, and any other status nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleTracker.onRestart();
            CacheError status = Audio86047_PlaylistManager.readStatus(this);
            if (status == CacheError.EXPANDED)
                expandPlaylist();
            else if (status == CacheError.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys written here match the reads in onCreate, except listState, which
     * onRestoreInstanceState reads. The scroll offset is taken from the dialog only while it
     * shows; otherwise the old value stays in the field and is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so a resume without recreation applies the same state.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the three receivers. onStop releases all
     * of them, so start and stop must stay paired.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.applyColor(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getStreamType(this);

        // Binds at most once until onStop clears the flags; BIND_AUTO_CREATE creates both services
        // on demand. The audio intent carries the START action and a PLAYER_TYPE of 0.
        if (!serviceBound && !bindingRequested)
        {
            bindingRequested = true;
            Intent intent = new Intent("com.teldelor.devro.rami01.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.teldelor.devro.rami01.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters and
        // nulls it, so repeated starts and stops never register one twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.teldelor.devro.rami01.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.teldelor.devro.rami01.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.teldelor.devro.rami01.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio86047$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.teldelor.devro.rami01.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio86047$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.teldelor.devro.rami01.Audio86047.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio86047$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // Brings the seek bar and buttons up to date; before the service is bound it just disables
        // the bar.
        refreshSeekBar();
    }

    /**
     * Saves a manager-backed playlist unless a save is already running, cancels the cache status
     * task, unbinds both services, unregisters the receivers and drops cached views.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio86047_PlaylistManager.isSaving(this))
            savePlaylist();

        if (trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        // unbindService needs the same connection objects that were bound. The flags are cleared
        // so the next onStart binds again.
        if (serviceBound || bindingRequested)
        {
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are dropped so that after a restart they are looked up again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request.
        hideRefreshSpinner();

        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * The running track-info task; each showing of the fetching dialog replaces it, and onDestroy
     * cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * Item whose info is being fetched; saved as GettingTrackInfo so a recreated activity can
     * start the lookup again.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * True only after a fresh onCreate; updateListView clears it the first time both playlist and
     * service are available.
     */
    boolean initialSyncPending;

    /**
     * Posted by refreshSeekBar to run one second later while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdater(this);

    /**
     * Info dialog state: whether it is showing and the texts it displays, all saved and restored
     * across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStatusUpdateTask trackInfoLoader;

    /**
     * Shared with the receivers: the audio receiver starts it on Paused and stops it on other
     * states, with ToggleVisibilityRunnable as its action.
     */
    ProgressTicker loadingIndicator = new ProgressTicker(new ToggleVisibilityRunnable(this));

    /**
     * Re-finds the seek bar and enables it only when the service is playing this playlist. With a
     * prepared service it sets the maximum to the duration and the thumb and current time to the
     * position ("0:00" when the position is -1). It sets the total time ("0:00" for a duration of
     * -1) and, while playing, posts seekUpdater one second later. A new SeekBarProgressListener is
     * set on every enabled call; otherwise the bar is disabled.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && isPlayingFromService())
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means it was reset, so the title is taken from the
                    // service.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTimeText(TimeFormat.format(duration));
                    else
                        setTotalTimeText("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdater, 1000L);
                }
                else
                    seekBar.setProgress(0);

            	seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
    }

    private void setTotalTimeText(String timeText)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(timeText);
    }

    /**
     * Records the text in statusText before touching the view, so the saved state keeps it even
     * when the view is missing.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Shows exactly one of the two buttons when both exist. Playing counts only while the service
     * is playing this playlist, e.g. playing true while the service plays another list shows the
     * play button.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean isPlaying = playing && isPlayingFromService();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Any order other than SHUFFLE shows the off icon; a missing indicator view skips the update.
     */
    void updateShuffleIcon(PlayOrder playOrder)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
            switch (playOrder)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
    }

    /**
     * Any value outside the three modes shows the off icon.
     */
    void updateRepeatIcon(RepeatMode repeatMode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
            switch (repeatMode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Applies the order to the local playlist, shuffling it on SHUFFLE, then to the service's
     * playlist. It stores the order under PLAYLIST_MODE, the key getPlaylistMode reads, and shows
     * the message if there is one.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }

        Playlist currentlyPlaying = null;
        if (audioService != null)
            currentlyPlaying = audioService.getPlaylist();

        // On SHUFFLE the service's playlist is shuffled only when isIdentical reports that it
        // differs from the local playlist, which was already shuffled above; with no local
        // playlist it is shuffled every time.
        if (currentlyPlaying != null)
        {
            currentlyPlaying.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
                if ((playlist != null) ? !currentlyPlaying.isIdentical(playlist) : true)
                    currentlyPlaying.shuffle();
        }

        updateShuffleIcon(playOrder);

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Applies the mode to the service and the playlist, updates the icon and stores the mode under
     * REPEAT_MODE, the key getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    // True when the cache service has a downloaded copy of the given track.
    boolean isTrackCached(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the current track selected where possible.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist. When the service already has a
        // playlist, its state is copied to the new one before the hand-over.
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentlyPlaying = audioService.getPlaylist();
            if (currentlyPlaying != null)
            {
                // playlist is the field, and the manager receiver assigns newPlaylist to it before
                // calling, so this asks whether the service's list is identical to the incoming
                // one. If it is not, the service keeps its list unless isSamePlaylist says the new
                // one replaces it.
                if (!currentlyPlaying.isIdentical(playlist))
                {
                    if (!currentlyPlaying.isSamePlaylist(newPlaylist))
                        return;
                    // The service's current index is kept only when it still points at the item
                    // the service is playing. Otherwise that item is searched in the new playlist,
                    // first as an item, then by URI. An index that stays -1 or is out of range
                    // leaves the new playlist's selection alone.
                    int trackIndex = currentlyPlaying.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSame(currentlyPlaying.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                        }
                        else
                            trackIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                newPlaylist.setState(audioService.getState());
            }
            // Also reached when the service had no playlist, so the first loaded playlist is
            // handed over in that case.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Asks the manager to load the saved playlist file; the manager receiver handles the
     * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86047.PlaylistManager.action.LOAD", null, this, Audio86047_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps its playlist. It then restores the
     * scroll saved by savePlaybackPosition, or the top of the list when none was saved.
     */
    void updateListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio86047));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

        	// On the first call after a fresh start with both playlist and service present, starts
        	// track 0 if the service reports a new session, or is stopped on another playlist. The
        	// flag is then cleared, so this runs once; if the service is not bound yet, a later
        	// call can still do it.
        	if (initialSyncPending && playlist != null && audioService != null)
            {
                boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
        		if (audioService.isNewSession() || (audioService.isStopped() && !playlistActive))
        			playTrack(0);
                initialSyncPending = false;
            }
        }
    }

    /**
     * The playlist is published through the manager's static slot before the SAVE request, which
     * carries only the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86047.PlaylistManager.action.SAVE", null, this, Audio86047_PlaylistManager.class);
        intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio86047_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Publishes a named playlist built without tracks, carrying the stored order and repeat mode.
     * It then asks the manager to fill it from the track resource arrays and save it to the
     * playlist file. The spinner runs until the manager receiver hides it on PLAYLIST_EXPANDED or
     * ERROR_EXPANDING.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.teldelor.devro.rami01.Audio86047.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio86047_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistExpander(this)
            .setName(EXTERNAL_PLAYLIST_ID)
            .setLoadMode(AdvanceMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();

        if (expandedPlaylist != null)
        {
            Audio86047_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID", R.array.Audio86047_track_files);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio86047_track_titles);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio86047_track_descriptions);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio86047_track_types);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        }
        else
        {
            // Without a playlist object, the current list is just redisplayed.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Selects the index in the playlist. When the adapter has an item there and a service is
     * bound, it hands the playlist to the service with resume off and starts playback of that
     * index.
     */
    void playTrack(int itemNo)
    {
        if (playlist != null)
            playlist.setCurrentIndex(itemNo);	

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(itemNo);
        if (audioItem != null)
        	if (audioService != null)
        	{
	            audioService.setPlaylist(playlist);
	            audioService.applyPlaylist();
                audioService.setResume(false);
	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            intent.putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", itemNo);

	            startService(intent);

	            // Clearing the title view makes the next refreshSeekBar take the title from the
	            // service.
	            trackTitleView = null;

	            // If the service is not bound yet, it is bound with the same play intent;
	            // otherwise the seek bar is refreshed now.
	            if (!serviceBound)
	            {
	                bindingRequested = true;
	                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	            }
	            else
	            	refreshSeekBar();
        	}
    }
}
