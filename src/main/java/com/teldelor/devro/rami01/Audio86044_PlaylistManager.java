/*
 * Handles playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, choosing the work by the action string. LOAD reads a stored playlist through
 * PlaylistStore and, if it is fresh enough, makes it the shared current playlist. EXPAND rebuilds
 * the current playlist with tracks from string-array resources through PlaylistExpander and can
 * then save it. SAVE writes the current playlist. Each step records a CacheError in a field and in
 * private SharedPreferences so the static checks can read progress, and each outcome is announced
 * by broadcast; CANCEL is caught in onStartCommand so it can reach running work.
 */
package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio86044_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance of this service. LOAD and EXPAND replace it,
     * EXPAND and SAVE read it, and the static accessors let other code read or set it directly;
     * EXPAND ends in ERROR_EXPANDING while it is null.
     */
    private static volatile Playlist currentPlaylist = null;
    /**
     * Last status written by setStatus. broadcastError and the not-loaded broadcast read it, so
     * the failing status must be set before either is sent.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * Task of the most recent load or save, kept in a field so onStartCommand and onDestroy, which
     * run on the main thread, can mark it cancelled while the worker thread uses it.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    public Audio86044_PlaylistManager() {
        super("Audio86044_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded without error and is fresh enough. Otherwise
     * it returns null and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING. On
     * cancel it returns null and leaves status unchanged.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Time is taken before the load, so age runs up to the start of the request.
                // Example: timestamp 1,000 and now 86,401,000 give an age of 86,400,000, equal to
                // the default limit and still fresh; one millisecond more is STALE, and a
                // timestamp later than now gives a negative age, also STALE.
                long nowMillis = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long fileAgeMillisecs = nowMillis - store.timestamp;
                    // A limit of zero or below turns the age check off, so any successfully loaded
                    // file is accepted.
                    if ((maxAgeMillisecs <= 0) || (fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxAgeMillisecs)) {
                        playlist = store.getPlaylist(this);
                        setStatus(CacheError.FRESH);
                    } else {
                        setStatus(CacheError.STALE);
                    }
                } else if (store.hasFailed()) {
                    setStatus(CacheError.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(CacheError.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(CacheError.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any component with a context and
     * gives UNKNOWN when nothing was stored yet. The stored text must be a CacheError constant
     * name, since valueOf throws IllegalArgumentException otherwise.
     */
    static CacheError readStatus(ContextWrapper context) {
        CacheError status = CacheError.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences
                ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = CacheError.valueOf(preferences.getString("STATUS", CacheError.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty file name, or an IOException from the store all end as
     * ERROR_SAVING with an error broadcast, which carries the file name only when it is not null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(CacheError.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, fileName);
                    // SAVED and the PLAYLIST_SAVED broadcast are reached only when save returns
                    // without throwing.
                    setStatus(CacheError.SAVED);
                    saved = true;
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(mIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(CacheError.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates the field, then commits the value synchronously, so a readStatus call made after
     * this returns sees the new status.
     */
    private void setStatus(CacheError status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences
                ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers set the failing status first; file name and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent mIntent = new Intent();
        mIntent.setAction("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.broadcast.ERROR");
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(mIntent);
    }

    /**
     * These checks read the persisted status, not the field, so they answer for the last recorded
     * step; nothing shown resets it, so it can still read LOADING, EXPANDING or SAVING if the
     * process ended before a later status was written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == CacheError.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        CacheError status = readStatus(context);
        return (status == CacheError.LOADING || status == CacheError.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        CacheError status = readStatus(context);
        return (status == CacheError.SAVING || status == CacheError.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other pending or running store task is marked
        // cancelled, as is a pending or running expander.
        if (status != CacheError.SAVING && store != null && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the extras are checked, so readers see a load even
                // for a request that fails at once.
                setStatus(CacheError.LOADING);
                final String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                // Default age limit is 86,400,000 ms, 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(CacheError.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // A cancel takes priority over the result, so a playlist read before the
                    // cancel is dropped and never made current.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CacheError.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(mIntent);
                        }
                    } else {
                        // Carries the reason loadPlaylist left in status, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.STATUS", status.name());
                        mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(mIntent);
                    }
                }
            } else if ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(CacheError.EXPANDING);
                String playlistId = null;
                Playlist playlist = null;
                // Copied into a local so a setCurrentPlaylist call from another thread cannot
                // change the reference during the build.
                Playlist referencePlaylist = currentPlaylist;
                if (referencePlaylist != null) {
                    playlistId = referencePlaylist.getId();
                    // A missing resource id defaults to 0, which getStringArray cannot resolve and
                    // answers with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test; savePlaylist then rejects it. Example:
                    // SAVE_AFTER_EXPANDING true with no FILENAME extra gives true here, then
                    // ERROR_SAVING right after EXPANDED.
                    final boolean saveAfterExpanding = intent.getBooleanExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                            && !"".equals(fileName);
                    if (cancelled) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, referencePlaylist.getId());
                    } else if (referencePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the reference's id and name plus its load
                            // mode, play order, repeat mode and owner class name; only the tracks
                            // come from the four resource arrays.
                            expander = new PlaylistExpander(this, referencePlaylist.getId(), referencePlaylist.getName());
                            if (expander != null) {
                                String[] filesArray = resources.getStringArray(filesResId);
                                String[] titlesArray = resources.getStringArray(titlesResId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                playlist = expander.setLoadMode(referencePlaylist.getLoadMode())
                                        .setPlayOrder(referencePlaylist.getPlayOrder())
                                        .setRepeatMode(referencePlaylist.getRepeatMode())
                                        .setOwnerClassName(referencePlaylist.getOwnerClassName())
                                        .setTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
                            }
                        }
                    }
                    // A cancel that arrives while the expander builds is reported instead of its
                    // result.
                    if (status == CacheError.CANCELLED_EXPANDING) {
                        // Already reported where the cancelled flag was seen.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is set and broadcast before the optional save, which then moves
                        // status to SAVING and on to SAVED or ERROR_SAVING.
                        setStatus(CacheError.EXPANDED);
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(mIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(CacheError.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither file name nor playlist id.
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever is current at this moment; a null current playlist ends as
                // ERROR_SAVING.
                setStatus(CacheError.SAVING);
                String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.teldelor.exampledev.player01.Audio86044.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the flag and the store and
        // expander cancels reach work already running on the worker thread. The intent still goes
        // to super, which queues it, and onHandleIntent then ignores it.
        if (intent != null && "com.teldelor.exampledev.player01.Audio86044.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
