/*
 * Runs playlist cache jobs on the IntentService worker thread. LOAD reads a cached playlist from a
 * file and rejects it when it is older than a maximum age; EXPAND rebuilds the loaded playlist
 * with tracks taken from string-array resources; SAVE writes the current playlist back to a file.
 * The result of LOAD or EXPAND is kept in a static field that other components read through
 * getPlaylist, so EXPAND and SAVE depend on an earlier successful LOAD or a setPlaylist call. Each
 * step records a CacheError in SharedPreferences for the static status queries and ends with a
 * broadcast, while CANCEL is acted on in onStartCommand on the main thread by raising flags that
 * the worker checks.
 */
package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Gestisce il caching della playlist, in particolare:
 * 1. Controlla se c'è una playlist cachata e se non è "vecchia" la ritorna;
 *    altrimenti ricrea la playlist a partire dai file audio di cui consiste;
 * 2. Salva la playlist cachata se necessario.
 */
public class Audio86048_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance and by static callers; volatile because the worker thread writes it
	 * while other threads may read it through getPlaylist.
	 */
	private static volatile Playlist loadedPlaylist;
	
	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast read it, so
	 * setStatus must be called before them.
	 */
	private volatile CacheError status = CacheError.UNKNOWN;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Raised by CANCEL in onStartCommand and never cleared, so any later LOAD or EXPAND handled by
	 * the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	static Playlist getPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Returns the cached playlist only when the file loads without failure or cancellation and is
	 * young enough; otherwise it returns null and leaves the reason in status. On cancellation no
	 * status is set here, and the caller checks store.isCancelled instead. The new store is kept
	 * in the field so that a CANCEL can reach it during the load.
	 */
	private Playlist loadPlaylist(String pathname, long lifespan) {
		// Prova a caricare una versione cachata della playlist
		Playlist playlist = null;
		if (null != (store = new PlaylistStore())) {
			try {
				// The clock is read before the load, so time spent reading the file does not count
				// toward the age.
				long timestamp = System.currentTimeMillis();
				store.load(this, pathname);
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = timestamp - store.timestamp;
					// A lifespan of zero or less disables expiry. Example: with the default
					// 86,400,000 ms and a file stamped 90,000,000 ms ago, age exceeds lifespan and
					// the result is STALE; a stamp later than now gives a negative age and is
					// STALE too.
					if (lifespan > 0 && (age < 0 || age > lifespan))
						setStatus(CacheError.STALE);
					else {
						playlist = store.getPlaylist(this);
						setStatus(CacheError.FRESH);
					}
				} else if (store.hasFailed()) {
					setStatus(CacheError.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(CacheError.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private static final String PREFS_NAME = "com.teldelor.devro.rami01.Audio86048.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Reads the persisted status through any ContextWrapper, so callers need no service instance;
	 * returns UNKNOWN when nothing is stored. The stored string must be a CacheError constant
	 * name, since valueOf rejects any other.
	 */
	static CacheError readStatus(ContextWrapper contextWrapper) {
		CacheError status = CacheError.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			if (settings.contains(STATUS_KEY)) {
				status = CacheError.valueOf(settings.getString(STATUS_KEY, CacheError.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setPlaylist(Playlist value) {
		loadedPlaylist = value;
	}
	
	/**
	 * Writes value to pathname and broadcasts PLAYLIST_SAVED with the file name. A null playlist,
	 * a null or empty pathname, or an IOException ends in ERROR_SAVING and an error broadcast
	 * instead; the return after the success broadcast keeps that path away from the error lines.
	 */
	private void savePlaylist(Playlist value, String pathname) {
		if (value != null && pathname != null && !"".equals(pathname)) {
			setStatus(CacheError.SAVING);
			
			store = new PlaylistStore(value);
			if (store == null)
				return;
			
			try {
				store.save(this, pathname);
				setStatus(CacheError.SAVED);
				
				Intent intent = new Intent();
				intent.setAction("com.teldelor.devro.rami01.Audio86048.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", pathname);
				sendBroadcast(intent);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(CacheError.ERROR_SAVING);
		broadcastError(pathname, null);
	}
	
	/**
	 * Updates the field, then persists the constant name with commit, which writes synchronously,
	 * so a readStatus made right afterwards sees the new value.
	 */
	private void setStatus(CacheError value) {
		status = value;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(STATUS_KEY, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the ERROR broadcast carrying the current status; the file name and playlist id are
	 * added only when non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(String pathname, String id) {
		Intent intent = new Intent();
		intent.setAction("com.teldelor.devro.rami01.Audio86048.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.STATUS", status.name());
		if (pathname != null)
			intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", pathname);
		if (id != null)
			intent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return CacheError.EXPANDING == readStatus(contextWrapper);
	}
	
	/**
	 * These queries read the persisted status rather than the field, so they report the last state
	 * written by any instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		CacheError status = readStatus(contextWrapper);
		return (status == CacheError.LOADING || status == CacheError.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		CacheError status = readStatus(contextWrapper);
		return (status == CacheError.SAVING || status == CacheError.EXPANDING);
	}
	
	public Audio86048_PlaylistManager() {
		super(Audio86048_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels a pending or running store unless status is SAVING, so a store that is writing is
	 * left to finish, and cancels any active expander.
	 */
	@Override
	public void onDestroy() {
		// Cleanup
		if (status != CacheError.SAVING && store != null && (store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Requests are handled one at a time on the worker thread, in the order they arrive.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null == intent)
			return;
		final String action = intent.getAction();
		if ("com.teldelor.devro.rami01.Audio86048.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(CacheError.LOADING);
			String pathname = intent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME");
			// The default maximum age is 24 hours, 86,400,000 ms; the int product fits before it
			// is widened to long.
			long lifespan = intent.getLongExtra("com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
			if (pathname != null && !"".equals(pathname)) {
				Playlist playlist = loadPlaylist(pathname, lifespan);
				// Cancellation is checked only after the load returns, through the instance flag
				// or the store's own state, and it wins over any playlist that was read.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(CacheError.CANCELLED_LOADING);
					broadcastError(pathname, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.teldelor.devro.rami01.Audio86048.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist itself is not put in the intent; receivers fetch it
							// through getPlaylist, so it must be stored before the broadcast is
							// sent.
							Audio86048_PlaylistManager.loadedPlaylist = playlist;
							broadcastIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", pathname);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.teldelor.devro.rami01.Audio86048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME", pathname);
						sendBroadcast(broadcastIntent);
					}
				}
			} else {
				setStatus(CacheError.ERROR_LOADING);
				broadcastError(pathname, null);
			}
		} else if ("com.teldelor.devro.rami01.Audio86048.PlaylistManager.action.EXPAND".equals(action)) {
			// EXPAND needs a playlist already in the static field; without one it ends in
			// ERROR_EXPANDING with no id.
			setStatus(CacheError.EXPANDING);
			Playlist playlist = Audio86048_PlaylistManager.loadedPlaylist;
			if (playlist != null) {
				// The id is captured now so the error broadcasts below can still name the playlist
				// after the local variable has been set to null.
				String id = playlist.getId();
				// Each extra must be a string-array resource id; a missing one stays 0, which
				// names no resource.
				int filesRes = intent.getIntExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesRes = intent.getIntExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsRes = intent.getIntExtra("com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesRes = intent.getIntExtra("com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String pathname = intent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME");
				// A missing file name is null, and comparing it with the empty string gives false,
				// so save can still be true; savePlaylist then reports ERROR_SAVING.
				boolean save = !"".equals(pathname) &&
						intent.getBooleanExtra("com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				if (cancelled) {
					setStatus(CacheError.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(this, playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesRes);
								String[] titles = resources.getStringArray(titlesRes);
								String[] descriptions = resources.getStringArray(descriptionsRes);
								String[] trackTypes = resources.getStringArray(trackTypesRes);
								// The rebuilt playlist keeps the cached load mode, play order,
								// repeat mode and owner class, and takes its tracks from the four
								// arrays.
								playlist = expander.setLoadMode(playlist.getLoadMode()).
										setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).
										setOwnerClassName(playlist.getOwnerClassName()).
										setTracks(files, titles, descriptions, trackTypes).
										build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
				}
				if (status == CacheError.CANCELLED_EXPANDING) {
					// Already reported where the cancelled flag was seen.
				} else if (expander != null && expander.isCancelled()) {
					// The expander may have been cancelled by CANCEL while building; that case is
					// reported as cancellation using the id captured earlier.
					setStatus(CacheError.CANCELLED_EXPANDING);
					broadcastError(null, id);
				} else if (playlist != null) {
					setStatus(CacheError.EXPANDED);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.teldelor.devro.rami01.Audio86048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audio86048_PlaylistManager.loadedPlaylist = playlist;
						broadcastIntent.putExtra("com.teldelor.devro.rami01.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Saving follows the expanded broadcast, so status moves from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (save)
						savePlaylist(playlist, pathname);
				} else {
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			} else {
				setStatus(CacheError.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.teldelor.devro.rami01.Audio86048.PlaylistManager.action.SAVE".equals(action)) {
			// Status reads SAVING even before savePlaylist checks its inputs; an invalid request
			// then turns it into ERROR_SAVING.
			setStatus(CacheError.SAVING);
			savePlaylist(Audio86048_PlaylistManager.loadedPlaylist, intent.getStringExtra("com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME"));
		} else if ("com.teldelor.devro.rami01.Audio86048.PlaylistManager.action.CANCEL".equals(action)) {
			// Gestita in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread as each intent arrives, before it is queued, so CANCEL
			// can reach a store or expander that the worker is still using.
			if ("com.teldelor.devro.rami01.Audio86048.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf leads to onDestroy; the CANCEL intent is still passed to super and
				// queued, and onHandleIntent does nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
