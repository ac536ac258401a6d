/*
 * Takes playlist load, expand and save intents and runs them in order on one IntentService worker
 * thread, announcing each result by broadcast. Loading reads a PlaylistStore from a file and keeps
 * the playlist only if the stored timestamp is young enough. Expanding combines the static current
 * playlist with string-array resources into a new playlist, with an optional save. Successful
 * loads and expansions replace that static playlist. Every status change goes to a field and to
 * private SharedPreferences, which readStatus reads. Cancel intents are acted on at once in
 * onStartCommand on the main thread.
 */
package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86052_PlaylistManager extends IntentService {

    /**
     * A static field shared by all instances of this service and by callers of the static
     * accessors. Successful loads and expansions overwrite it, expansion uses it as its base, and
     * SAVE writes it to a file. Volatile so a write from the worker thread is visible elsewhere.
     */
    private static volatile Playlist currentPlaylist;

    // actions and extras
    public static final String ACTION_LOAD = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.action.SAVE";
    /**
     * These extra keys have no class-specific segment, unlike the action strings.
     */
    public static final String EXTRA_FILENAME = "com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME";
    /**
     * Read with getLongExtra. If absent, one day is used. Zero or a negative value turns off the
     * staleness check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Ignored when the filename extra is the empty string. Otherwise the same filename is used for
     * the save.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds a CacheError.name() string, which CacheError.valueOf turns back into the value.
     */
    public static final String EXTRA_STATUS = "com.teldelor.devro.rami01.PlaylistManager.extra.STATUS";
    /**
     * Processed in onStartCommand, ahead of whatever the worker queue holds.
     */
    public static final String ACTION_CANCEL = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.action.CANCEL";


    // broadcast notifications
    public static final String ACTION_PLAYLIST_LOADED = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Used when a load produced no playlist and was not cancelled. It includes the status that
     * loadPlaylist chose and the filename.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Built by broadcastError for invalid input, cancellation and errors. The status is always
     * included, and a filename or playlist id only when given.
     */
    public static final String ACTION_ERROR = "com.teldelor.devro.rami01.Audio86052.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private SharedPreferences file holding the last status. readStatus can query it
     * from any ContextWrapper, whether or not the service is running.
     */
    public static final String PREFS_FILENAME = "com.teldelor.devro.rami01.Audio86052.PlaylistManager";
    public static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Set on the main thread and read on the worker thread, hence volatile. It only ever becomes
     * true in this class, so after a cancel every further LOAD or EXPAND this instance handles is
     * reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last setStatus value. It feeds the status extras of broadcasts and the save
     * check in onDestroy.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * The store for the load or save in progress. It is assigned before work begins so a cancel
     * from the main thread can set its state to CANCELLED.
     */
    private volatile PlaylistStore playlistCache;
    private volatile PlaylistExpander expander;

    /**
     * Passes the worker thread's name to IntentService.
     */
    public Audio86052_PlaylistManager() {
        super("Audio86052_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * With no stored key the result is UNKNOWN. If the stored text is not a CacheError constant
     * name, valueOf throws IllegalArgumentException.
     */
    static CacheError readStatus(ContextWrapper wrapper) {
        CacheError rc = CacheError.UNKNOWN;
        SharedPreferences sharedPrefs = wrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREFS_KEY_STATUS)) {
            rc = CacheError.valueOf(sharedPrefs.getString(PREFS_KEY_STATUS, CacheError.UNKNOWN.name()));
        }
        return rc;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == CacheError.EXPANDING;
    }

    /**
     * These helpers read the persisted status, not the field, so they report the latest setStatus
     * by any instance of this service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        CacheError cacheError = readStatus(wrapper);
        return (cacheError == CacheError.LOADING || cacheError == CacheError.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        CacheError cacheError = readStatus(wrapper);
        return (cacheError == CacheError.SAVING || cacheError == CacheError.EXPANDING);
    }

    // Service lifecycle methods

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The store is cancelled by writing its state field, and not while status is SAVING, so a
     * running save is allowed to finish. A pending or running expander is cancelled whatever the
     * status.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load or expansion; a running save is left alone.
        if (status != CacheError.SAVING) {
            if (playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
                playlistCache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread, in parallel with work on the worker thread, so a cancel is applied
     * without waiting behind queued intents. super still queues the cancel intent, and
     * onHandleIntent then ignores it.
     */
    @Override
    // Start the IntentService
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (ACTION_CANCEL.equals(action)) {
                    cancelled = true;
                    // Abort a running load or expansion
                    if (playlistCache != null) {
                        playlistCache.state = TaskState.CANCELLED;
                    }
                    if (expander != null) {
                        expander.cancel();
                    }
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time. Each action ends with a status
        // and a broadcast, and EXPAND with save can add a second one.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before any work, so isLoadingOrExpanding reports true during the load.
                setStatus(CacheError.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day

                // A null or empty filename fails straight away with ERROR_LOADING. A null name
                // also means the error broadcast has no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(CacheError.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Report a cancelled load or expansion instead of the result.
                    if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Checked only after loadPlaylist returns, so a playlist that was read is
                        // dropped if a cancel came in, and currentPlaylist stays unchanged.
                        setStatus(CacheError.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) { // always true
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before sendBroadcast, so receivers reading
                            // getCurrentPlaylist get this playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else { // Note: status keeps the value set in loadPlaylist()
                        // Reports the status that loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(CacheError.EXPANDING);

                // A local snapshot keeps the base fixed for the whole expansion if another thread
                // calls setCurrentPlaylist.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String basePlaylistId = basePlaylist.getId();

                    // An absent extra yields 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist. The exception is
                    // not caught in this method.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename gets through here, since "".equals(null) is false, and
                    // savePlaylist then fails it with ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    // A cancel seen before the build skips it and reports immediately with the
                    // base playlist's id.
                    if (cancelled) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        expandedPlaylist = null;
                    } else if (basePlaylist != null) {
                        PlaylistExpander tempExpander;
                        Playlist tempExpandedPlaylist = null;
                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                tempExpander = new PlaylistExpander(this, basePlaylist.getId(), basePlaylist.getName());
                                if (tempExpander != null) {
                                    expander = tempExpander; // Assigned up front so a cancel request can reach it
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Load mode, play order, repeat mode and owner class name are
                                    // taken from the base playlist. The id and name were given to
                                    // the constructor.
                                    tempExpandedPlaylist = tempExpander
                                            .setLoadMode(basePlaylist.getLoadMode())
                                            .setPlayOrder(basePlaylist.getPlayOrder())
                                            .setRepeatMode(basePlaylist.getRepeatMode())
                                            .setOwnerClassName(basePlaylist.getOwnerClassName())
                                            .setTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                        expandedPlaylist = tempExpandedPlaylist;
                    } else {
                        expandedPlaylist = null;
                    }

                    // Report a cancelled expansion instead of the result.
                    if (status == CacheError.CANCELLED_EXPANDING) {
                        // Already reported where the cancelled flag was seen.
                    } else if (expander != null && expander.isCancelled()) {
                        // Catches a cancel that came during build. The built result, if any, is
                        // discarded.
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        // Set before the optional save, which then moves the status through SAVING
                        // to SAVED or ERROR_SAVING.
                        setStatus(CacheError.EXPANDED);

                        if (expandedPlaylist != null) { // always true
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs on the same worker thread right after the EXPANDED broadcast, and
                        // sends its own PLAYLIST_SAVED or ERROR broadcast.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when build returned null, or when getResources was null and no
                        // expander was made.
                        setStatus(CacheError.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes the playlist that is current at the time the intent is handled. A null
                // current playlist leads to ERROR_SAVING in savePlaylist.
                setStatus(CacheError.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    // Private Service methods

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns a playlist only when the status becomes FRESH, and null after STALE, NOT_FOUND,
        // ERROR_LOADING or a cancel. A cancelled load that did not fail leaves the status at
        // LOADING, and the caller reports it.
        Playlist rc = null;

        try {
            playlistCache = new PlaylistStore(); // Assigned up front so a cancel request can reach it
            if (playlistCache != null) {
                // The clock is read before load(), so the time spent reading does not count
                // toward the cache's age.
                long rightNowMillisecs = System.currentTimeMillis();

                playlistCache.load(this, filename);

                if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {

                    // For example, a maxAgeMillisecs of 3600000 and a timestamp 5000000 ms before
                    // the clock reading give an age of 5000000, which exceeds the limit, so the
                    // cache is STALE. A negative age, from a timestamp ahead of the clock, is
                    // treated as stale too.
                    long cacheAgeMillisecs = rightNowMillisecs - playlistCache.timestamp;
                    if (maxAgeMillisecs > 0 && (cacheAgeMillisecs < 0 || cacheAgeMillisecs > maxAgeMillisecs)) {
                        setStatus(CacheError.STALE);
                    } else {
                        rc = playlistCache.getPlaylist(this);
                        setStatus(CacheError.FRESH);
                    }
                } else if (playlistCache.hasFailed()) {
                    setStatus(CacheError.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch comes before the IOException catch because FileNotFoundException is its
            // subclass. A missing file yields NOT_FOUND without printing a trace.
            setStatus(CacheError.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(CacheError.ERROR_LOADING);
        }

        return rc;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast, before any store is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(CacheError.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(CacheError.SAVING);

        // Overwrites the store field with the store doing the save. onDestroy leaves it alone
        // while status is SAVING.
        playlistCache = new PlaylistStore(playlist);
        if (playlistCache == null) return;

        try {
            playlistCache.save(this, filename);

            // Reached only if save did not throw an IOException. The saved broadcast follows.
            setStatus(CacheError.SAVED);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(CacheError.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes synchronously, so the persisted value is visible to readStatus by the time
     * this method returns.
     */
    private void setStatus(CacheError cacheError) {
        status = cacheError;

        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(PREFS_KEY_STATUS, cacheError.name());
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Reads the status field, so every caller sets the status before calling it. Null arguments
     * are left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

}
