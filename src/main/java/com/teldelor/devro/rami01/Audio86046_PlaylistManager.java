package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService that loads, saves and expands one in-memory playlist on its worker thread, one
 * request at a time. Results go out as broadcasts, and the last status is kept in shared
 * preferences so other components can read it.
 */
public class Audio86046_PlaylistManager extends IntentService {

	/* Activity/Intent parameter tags */
	/*--------------------------------*/
    	/* The ACTION_*, EXTRA_* and BROADCAST_* values are fully qualified so that they */
    	/* do not clash with the action and category strings of other applications. */
		/*---------------------------------*/
	/* Intent actions to send requests to this service */
		final static String ACTION_LOAD = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.LOAD";
		final static String ACTION_SAVE = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.SAVE";
		final static String ACTION_EXPAND = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.EXPAND";
		
		/* Cancel stops any in-progress load, save or expand and then stops the service */
		final static String ACTION_CANCEL = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.action.CANCEL";

	/* Intent data string tags */
		final static String EXTRA_PLAYLIST_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.PLAYLIST_ID";
		final static String EXTRA_FILES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.FILES_RES_ID";
		final static String EXTRA_TITLES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.TITLES_RES_ID";
		final static String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		final static String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.devro.rami01.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		final static String EXTRA_FILENAME = "com.teldelor.devro.rami01.PlaylistManager.extra.FILENAME";
		final static String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.devro.rami01.PlaylistManager.extra.MAX_AGE_MILLISECS"; // For loading
		final static String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.devro.rami01.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // For expanding
		final static String EXTRA_STATUS = "com.teldelor.devro.rami01.PlaylistManager.extra.STATUS";
	
	/* Intent actions to broadcast results of long-running operations to interested clients */
		final static String BROADCAST_ERROR = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.ERROR";
		
		final static String BROADCAST_PLAYLIST_LOADED = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_LOADED";
		final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		final static String BROADCAST_PLAYLIST_SAVED = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_SAVED";
		final static String BROADCAST_PLAYLIST_EXPANDED = "com.teldelor.devro.rami01.Audio86046.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/* Other application-specific static variables */
	/*------------------------------------------*/
		static final String SP_TAG = "com.teldelor.devro.rami01.Audio86046.PlaylistManager";
		static final String SP_STATUS = "STATUS";

		/**
		 * 60 * 60 * 24 * 1000 = 86,400,000 ms, which is one day. The product fits in an int before
		 * it is widened to long.
		 */
		static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // Default for 'STALE' test during loading

		/**
		 * Volatile because onStartCommand and onDestroy read and cancel it on the main thread
		 * while onHandleIntent replaces it on the worker thread.
		 */
		private volatile PlaylistStore playlistStore; // Represents the playlist that is being loaded or saved
			/* Used to ensure it can be cancelled if the service needs to stop */
		private volatile PlaylistExpander expander; // Represents the playlist that is being expanded
			/* Used to ensure it can be cancelled if the service needs to stop */
		private static volatile Playlist currentPlaylist; // Used for static access only
		private volatile CacheError status = CacheError.UNKNOWN;
		/**
		 * Set only by a CANCEL intent and never reset here. Once set, every later load and expand
		 * handled by this instance reports a cancellation.
		 */
		private volatile boolean cancelled;

	/* Constructor - this is the basic constructor that takes no parameters */
	public Audio86046_PlaylistManager() {
		super("Audio86046_PlaylistManager");
		/* Names the worker thread */
	}

	static Playlist getCurrentPlaylist() {
		return Audio86046_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only if it loaded without cancel or failure and passes the age
	 * test. Otherwise it returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING. If
	 * the store ends cancelled without throwing, the status stays as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		/* Synchronous loading, called on the service's background thread */
		long timeNow = 0;
		Playlist playlistToReturn = null;
		
		/* Use a new playlist store for this load */
		
		playlistStore = new PlaylistStore();
		
		if (playlistStore != null) {
			try {
				// The time is taken before the load, so a slow load does not count toward the age.
				timeNow = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					/* Is the list still fresh enough to use? */
					long age = timeNow - playlistStore.timestamp; // Age in milliseconds
					
					// A maxAge of zero or less turns the age check off. A negative age, meaning a
					// timestamp in the future, counts as stale. For example, with maxAge
					// 86,400,000 a list saved 90,000,000 ms ago is STALE, and one saved 1,000 ms
					// ago is FRESH.
					if (maxAge <= 0 || ((age >= 0) && (age <= maxAge)) ) {
						/* Yes - no age limit was given or the list is not older than the limit */
						playlistToReturn = playlistStore.getPlaylist(this);
						setStatus(CacheError.FRESH);					
					} else {
						setStatus(CacheError.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(CacheError.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// No stored data to use
				setStatus(CacheError.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		return playlistToReturn;
	}

	/**
	 * Reads the status last written by setStatus, or UNKNOWN if nothing is stored. valueOf throws
	 * if the stored text is not a CacheError name.
	 */
	static CacheError readStatus (ContextWrapper c) {
		CacheError result = CacheError.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
		if(prefs != null) {
			if (prefs.contains (SP_STATUS)) {
				result = CacheError.valueOf(prefs.getString(SP_STATUS, CacheError.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * This is not written to storage. Only ACTION_SAVE or save-after-expand writes a playlist to a
	 * file.
	 */
	static void setCurrentPlaylist(Playlist p) {
		Audio86046_PlaylistManager.currentPlaylist = p; // Retained only in memory
	}
	
	/**
	 * A null playlist, a null filename or an empty filename is reported as ERROR_SAVING without
	 * touching storage. On success, PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		/* Synchronous saving, called on the service's background thread */
		
		/* First bail if there's nothing to do */
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(CacheError.ERROR_SAVING);
			broadcastError(filename, null);
		} else {		
			/* Create a new playlist store with the playlist so we can use it to save the data */
			setStatus(CacheError.SAVING);
	
			playlistStore = new PlaylistStore(playlist);
	
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(CacheError.SAVED);
					
					/* Broadcast a notification of the now SAVED playlist */
					Intent b = new Intent();
					b.setAction(BROADCAST_PLAYLIST_SAVED);
					b.addCategory(Intent.CATEGORY_DEFAULT);
					b.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(b);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(CacheError.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}			
		}
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call from another component sees the new
	 * value as soon as this returns.
	 */
	private void setStatus(CacheError s) {
		this.status = s;
		SharedPreferences prefs = getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(SP_STATUS, s.name());
				prefsEdit.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the field value at send time, so setStatus must run before every call.
	 */
	private void broadcastError(String filename, String playlistId) {
		/* Broadcast an error notification with the current status */
		Intent b = new Intent();
		b.setAction(BROADCAST_ERROR);
		b.addCategory(Intent.CATEGORY_DEFAULT);
		b.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) b.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) b.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(b);
	}
	
	/**
	 * isLoading and isSaving also return true during EXPANDING, because an expand can finish with
	 * a save.
	 */
	static boolean isExpanding(ContextWrapper c) {
		CacheError s = readStatus(c);
		return (s == CacheError.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper c) {
		CacheError s = readStatus(c);
		return (s == CacheError.LOADING || s == CacheError.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper c) {
		CacheError s = readStatus(c);
		return (s == CacheError.SAVING || s == CacheError.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left to finish, so a half-written file is not abandoned. Loads
		// that are pending or running are marked cancelled.
		if ((status != CacheError.SAVING) && (playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		/* The static currentPlaylist is deliberately not cleared */
		
		super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	// A restarted service can be handed a null intent, and that is ignored.
    	if (intent != null) {
    		final String action = intent.getAction();
    		Intent b;
    		
            if (ACTION_LOAD.equals(action)) {
        		setStatus(CacheError.LOADING);
            	
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            	
            	if ((filename == null) || ("".equals(filename))) {
            		setStatus(CacheError.ERROR_LOADING);
            		broadcastError (filename, null);
            	} else {
	            	/* Synchronous operations are safe here since this code is executed */
	            	/* on the service's background thread */
	            	Playlist p = loadPlaylist(filename, maxAge);
	            	
		            // The load counts as cancelled if the CANCEL flag was set or the store or the
		            // expander was cancelled. Any of these overrides a playlist that did load.
		            if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
		            		(expander != null && expander.isCancelled())) {
            			setStatus(CacheError.CANCELLED_LOADING);
                		broadcastError (filename, null);
            		} else if (p != null) {
		            	if (p != null) {
			            	/* Broadcast a notification of the now LOADED playlist */
			                b = new Intent();
			                b.setAction(BROADCAST_PLAYLIST_LOADED);
			                b.addCategory(Intent.CATEGORY_DEFAULT);
			                Audio86046_PlaylistManager.currentPlaylist = p;
			                b.putExtra(EXTRA_FILENAME, filename);
			                sendBroadcast(b);
		            	}
            		} else {
		                // NOT_LOADED carries the status that loadPlaylist left behind, such as
		                // STALE or NOT_FOUND.
		                b = new Intent();
		                b.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		                b.addCategory(Intent.CATEGORY_DEFAULT);
		                b.putExtra(EXTRA_STATUS, status.name());
		                b.putExtra(EXTRA_FILENAME, filename);
		                sendBroadcast(b);
            		}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	
            	/* First remember the current playlist and its ID */
        		setStatus(CacheError.EXPANDING);
        		// An expand works on whatever playlist the last load or expand left in memory.
        		// With none, it fails with ERROR_EXPANDING.
        		Playlist p = Audio86046_PlaylistManager.currentPlaylist;
        		Playlist np = null; // For new playlist that will be returned
        		if (p != null) {
	        		String currentPlaylistIdIn;
	            	
	               	int filesResId = 0;
	            	int titlesResId = 0;
	            	int descriptionsResId = 0;
	            	int trackTypesResId = 0;
	            	boolean saveAfterExpanding = false;
	            	
	                currentPlaylistIdIn = p.getId();
	
	                // A missing extra gives resource ID 0, which is not a valid ID, so
	                // getStringArray would throw.
	                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	/* If an empty filename is provided we don't save */
	            	/* the expanded data afterwards */
					if (("".equals(filename) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false ))) {
						saveAfterExpanding = false;
					} else {
						saveAfterExpanding = true;
					}
					
		            if (cancelled) {
		        		setStatus(CacheError.CANCELLED_EXPANDING);
		        		broadcastError(null, p.getId());
			        } else {
			        	Resources res = null;
				        
				        /* Use a new expander for this expansion */
					
						if (p != null)   {
							res = this.getResources();
							if (res != null) {
			            		// The expander is kept in a field before building so a CANCEL
			            		// arriving meanwhile can reach it.
			            		expander = new PlaylistExpander(this, p.getId(), p.getName());
			            		if (expander != null) {
			            			String[] files = res.getStringArray(filesResId);
			            			String[] titles = res.getStringArray(titlesResId);
			            			String[] descriptions = res.getStringArray(descriptionsResId);
			            			String[] tracktypes = res.getStringArray(trackTypesResId);
			            			np = expander
			            					.setLoadMode(p.getLoadMode())
			            					.setPlayOrder(p.getPlayOrder())
			            					.setRepeatMode(p.getRepeatMode())
			            					.setOwnerClassName(p.getOwnerClassName())
			            					.setTracks(files, titles, descriptions, tracktypes)
			            					.build();
			            		}					
			            	}
						}
		            }
			        
	                // This is checked before using np, so a cancelled build is reported even if it
	                // returned a playlist.
	                if (status == CacheError.CANCELLED_EXPANDING) {
	                	// Already reported where the cancelled flag was seen.
	                } else if (expander != null && expander.isCancelled()) {
	                	setStatus(CacheError.CANCELLED_EXPANDING);
	            		broadcastError(null, currentPlaylistIdIn);
	                } else if (np != null) {
	                	setStatus(CacheError.EXPANDED);
		            	
		            	if (p != null) {
			            	/* Broadcast a notification of the now EXPANDED playlist */
			                b = new Intent();
			                b.setAction(BROADCAST_PLAYLIST_EXPANDED);
			                b.addCategory(Intent.CATEGORY_DEFAULT);
			                // The expanded playlist replaces the current one before the broadcast
			                // is sent.
			                Audio86046_PlaylistManager.currentPlaylist = np;
			                b.putExtra(EXTRA_PLAYLIST_ID, np.getId());
			                sendBroadcast(b);
		            	}
		            	
	                	// The save runs after EXPANDED is broadcast, so receivers can see EXPANDED
	                	// and then SAVED or an error.
	                	if (saveAfterExpanding) {
	                    	savePlaylist(np, filename);
	                	}
	                } else {
	                	setStatus(CacheError.ERROR_EXPANDING);
	                	broadcastError(null, currentPlaylistIdIn);
	                }
        		} else {
        			setStatus(CacheError.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } else if (ACTION_SAVE.equals(action)) {
        		// savePlaylist sets SAVING again, or ERROR_SAVING if the input is invalid.
        		setStatus(CacheError.SAVING);
            	savePlaylist(Audio86046_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            	
            } else if (ACTION_CANCEL.equals(action)) {
            	/* Do nothing */
            } else {
            	/* Do nothing */
            }
    	}
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, so cancellation takes effect while onHandleIntent is still
		// busy. The CANCEL intent is still queued and reaches onHandleIntent later as a no-op.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
 			/* Tell the running store and expander to stop, then stop the service */
			if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();

			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
