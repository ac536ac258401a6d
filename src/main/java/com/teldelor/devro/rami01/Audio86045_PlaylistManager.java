/*
 * Serves playlist requests on the IntentService worker thread, one intent at a time, picking LOAD,
 * EXPAND, SAVE or CANCEL by action string. LOAD reads a stored playlist with PlaylistStore and
 * makes it the shared current playlist when it is fresh; EXPAND builds a new playlist from the
 * current one and four string-array resources with PlaylistExpander, optionally saving it; SAVE
 * stores the current playlist. Every step is written to a status field and to private
 * SharedPreferences, which the static checks read, and results go out as broadcasts. CANCEL is
 * acted on in onStartCommand so it can interrupt work in progress.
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

public class Audio86045_PlaylistManager extends IntentService {

    /**
     * Static and shared by all instances: LOAD and EXPAND replace it, EXPAND and SAVE read it, and
     * other code can read or set it through the static accessors. EXPAND fails with
     * ERROR_EXPANDING while it is null.
     */
    private static volatile Playlist currentPlaylist = null;
    /**
     * Last status set; broadcastError and the not-loaded broadcast send its name, so the status
     * must be set before those broadcasts.
     */
    private volatile CacheError status = CacheError.UNKNOWN;
    /**
     * Held in a field so onStartCommand and onDestroy on the main thread can mark the current load
     * or save task cancelled.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL intent sets it and nothing clears it, so it stays true until this instance is
     * gone.
     */
    private volatile boolean cancelled;

    public Audio86045_PlaylistManager() {
        super("Audio86045_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the store loaded it without error and its age is within the
     * limit. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING left in status; a
     * cancelled load leaves status as it was.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load so age is measured to the start of the request. Example:
                // timestamp 5,000 and now 86,405,000 give an age of 86,400,000, exactly the
                // default limit, so it is fresh; 86,400,001 would be STALE, and a future timestamp
                // gives a negative age, also STALE.
                long nowMillis = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long fileAgeMillisecs = nowMillis - store.timestamp;
                    // A limit of zero or below disables the age check.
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
                // Kept apart from a general read failure so receivers see NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(CacheError.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(CacheError.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads what setStatus persisted, so any component with a context can check progress; UNKNOWN
     * when nothing is stored. The stored text must name a CacheError constant, since valueOf
     * throws IllegalArgumentException otherwise.
     */
    static CacheError readStatus(ContextWrapper context) {
        CacheError status = CacheError.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences
                ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager", Context.MODE_PRIVATE);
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
     * ERROR_SAVING plus an error broadcast, whose file name extra appears only when the name is
     * not null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(CacheError.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, fileName);
                    // Only a save that returns without throwing reaches SAVED and the
                    // PLAYLIST_SAVED broadcast.
                    setStatus(CacheError.SAVED);
                    saved = true;
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit writes synchronously, so a readStatus call after this returns sees the new value.
     */
    private void setStatus(CacheError status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences
                ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the current status name as the reason, so callers set the failing status first; null
     * file name or playlist id extras are left out.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent mIntent = new Intent();
        mIntent.setAction("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.broadcast.ERROR");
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
     * Reads the persisted status rather than the field, so the answer is the last recorded step,
     * which nothing shown resets after the process ends.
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
        // A save in progress is allowed to finish; other pending or running store work and a
        // pending or running expander are cancelled.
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
            if ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded first, so even a request rejected for an empty file name
                // shows a load before ERROR_LOADING.
                setStatus(CacheError.LOADING);
                final String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, 24 hours, when the extra is absent.
                final long maxAgeMillisecs = intent.getLongExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(CacheError.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {

                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Cancellation wins over the result, so a playlist read just before the cancel
                    // is dropped and not made current.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CacheError.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(mIntent);

                        }
                    } else {
                        // The status extra carries the reason loadPlaylist left, such as STALE or
                        // NOT_FOUND.
                        Intent mIntent = new Intent();
                        mIntent.setAction("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.STATUS", status.name());
                        mIntent.putExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(mIntent);
                    }
                }
            } else if ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(CacheError.EXPANDING);
                String playlistId = null;
                Playlist playlist = null;
                // Read once into a local so another thread's setCurrentPlaylist cannot swap the
                // reference during the build.
                Playlist referencePlaylist = currentPlaylist;
                if (referencePlaylist != null) {
                    playlistId = referencePlaylist.getId();
                    // Absent resource ids default to 0, which getStringArray cannot resolve and
                    // answers with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test and is rejected later by savePlaylist.
                    // Example: SAVE_AFTER_EXPANDING true without FILENAME yields true here, then
                    // ERROR_SAVING after EXPANDED.
                    final boolean saveAfterExpanding = intent.getBooleanExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
                            && !"".equals(fileName);
                    if (cancelled) {
                        setStatus(CacheError.CANCELLED_EXPANDING);
                        broadcastError(null, referencePlaylist.getId());
                    } else if (referencePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Keeps the reference playlist's id, name, load mode, play order,
                            // repeat mode and owner class name; the tracks are replaced by the
                            // four resource arrays.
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
                        // Set and broadcast before the optional save, which then moves status on
                        // through SAVING to SAVED or ERROR_SAVING.
                        setStatus(CacheError.EXPANDED);
                        if (playlist != null) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
                    // No current playlist to expand, so the error broadcast has no file name or
                    // playlist id.
                    setStatus(CacheError.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the playlist that is current now; a null one ends as ERROR_SAVING.
                setStatus(CacheError.SAVING);
                String fileName = intent.getStringExtra("com.teldelor.exampledev.player01.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.teldelor.exampledev.player01.Audio86045.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread ahead of the queue, so the flag and the cancels reach work
        // already running on the worker thread. The intent still goes to super, which queues it,
        // and onHandleIntent ignores it.
        if (intent != null && "com.teldelor.exampledev.player01.Audio86045.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
