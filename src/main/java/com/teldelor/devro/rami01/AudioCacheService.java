/*
 * Runs an Android service that owns an in-memory audio cache map and exposes it through the
 * PlaylistTask calls, passing each one on to the map. Slow work is handed to other services by
 * intent: AudioCacheSaver and AudioCacheLoader move the map to and from a file, and FileDownloader
 * fetches audio into the cache folder. Their result broadcasts come back to three receivers
 * registered in onCreate. These update the map and the shared fields saving, loading, savingFile,
 * loadingFile, cacheFile and pendingLoadFile, then re-send AudioCache broadcasts. Switching files
 * goes save then load: setCacheFile saves the current file, and the saver receiver then starts the
 * queued load.
 */
package com.teldelor.devro.rami01;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistTask {

    /**
     * Declared as the PlaylistTask interface, but saveCache casts it to AudioCacheMap, and the
     * loader receiver replaces it with each loaded map. onDestroy sets it to null, which is why
     * every delegating method below checks for null first.
     */
    PlaylistTask cache = new AudioCacheMap();
    CacheListener callback = null;

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * True while a save or load request is out to the worker service. They are set in saveCache
     * and loadCache and cleared by the receivers, onCreate and onDestroy.
     */
    boolean saving, loading;
    /**
     * cacheFile is the file the current cache was loaded from and is written back to.
     * pendingLoadFile is a load that waits for that save to finish. Empty means none.
     */
    String cacheFile = "";
    String pendingLoadFile = "";
    /**
     * Name of the file whose load or save is in flight, or empty. The receivers compare each
     * result's FILENAME to these, so only the latest request's result is acted on.
     */
    String loadingFile;
    String savingFile;

    /**
     * RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), and with it the receivers get only
     * broadcasts from this app; older versions fall back to the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Skips empty names and a null map. A repeat call for the file already being saved does
     * nothing: while "a.dat" is saving, saveCache("a.dat") is ignored, but saveCache("b.dat")
     * starts a second save and makes "b.dat" the only result the saver receiver will accept.
     */
    private void saveCache(String file) {

        if (file != null && file.length() > 0 && cache != null) {
            if (!file.equals(this.savingFile)) {
                final Intent msgIntent = new Intent(this, AudioCacheSaver.class);
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.FILENAME", file);
                this.saving = true;
                savingFile = file;
                startService(msgIntent);
            }
        }
    }

    // loads cache from file
    void loadCache(String file) {

            // Uses the same guards as saveCache: empty names and a null map are ignored, and a
            // file already loading is not requested twice. It does not wait for a running save;
            // only setCacheFile orders the save before the load.
            if (file != null && file.length() > 0 && cache != null ) {
                if (!file.equals(loadingFile)) {
                    final Intent msgIntent = new Intent(this, AudioCacheLoader.class);
                    msgIntent.putExtra("com.teldelor.devro.rami01.extra.FILENAME", file);
                    loading = true;
                    loadingFile = file;
                    startService(msgIntent);
                    // Starting the queued file fulfils the pending request, so it is cleared to
                    // stop the saver receiver from loading it a second time.
                    if (file.equals(pendingLoadFile)) {
                        pendingLoadFile = "";
                    }
                }
            }
    }

    // sets main cache file; the current cache is saved first,
    // after saving the new cache is loaded in its place
    public void setCacheFile(String filename) {
        // Three cases. With no cacheFile yet, e.g. "", the file is loaded at once. With cacheFile
        // "a.dat" and filename "b.dat", "b.dat" is queued and "a.dat" is saved, and the saver
        // receiver then loads "b.dat". Asking for the current file cancels any queued switch.
        // cacheFile changes only when a load completes, so repeated calls before that keep loading
        // directly.
        if (filename != null && filename.length() > 0) {
            if (cacheFile == null || cacheFile.length() == 0 ) {
                loadCache(filename);
            } else if (!filename.equals(cacheFile)){
                pendingLoadFile = filename;
                saveCache(cacheFile);
            } else {
                pendingLoadFile = "";
            }
        }
    }

    // returns the cached item, or an empty one when there is no cache
    @Override
    public final CacheItem getItem(String filepath) {
        return  (cache != null) ? cache.getItem(filepath) : CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        // Like every PlaylistTask method here, this falls back to an empty, false or NONE value
        // when cache is null instead of failing.
        return  (cache != null) ? cache.getCacheFolder() : "";
    }

    @Override
    public final void setCacheListener(CacheListener callback) {
        // Only stores the listener; the map's own listener is set separately in onCreate and by
        // the loader receiver.
        this.callback = callback;
    }

    // adds cache item
    @Override
    public final void addItem(String id, int orderNumber) {
        if (cache != null)
            cache.addItem(id, orderNumber);
    }

    @Override
    public final void addItemWithState(String id, int orderNumber, CacheState state) {
        if (cache != null)
            cache.addItemWithState(id, orderNumber, state);
    }

    @Override
    public final void setState(String id, CacheState state) {
        if (cache != null)
            cache.setState(id, state);
    }



    @Override
    public final void setUserDefined(String id, boolean isUserDefined) {
        if (cache != null)
            cache.setUserDefined(id, isUserDefined);
    }

    @Override
    public final void setFileName(String id, String fileName) {
        if (cache != null)
            cache.setFileName(id, fileName);
    }


    @Override
    public final boolean contains(String id) {
        return (cache != null) ? cache.contains(id) : false;
    }

    @Override
    public final boolean isCached(String id) {
        return (cache != null) ? cache.isCached(id) : false;
    }

    @Override
    public final CacheState getState(String id) {
        if (cache != null) {
            return cache.getState(id);
        } else {
            return CacheState.NONE;
        }
    }

    @Override
    public final String getFilePath(String id) {
        return (cache != null) ? cache.getFilePath(id) : "";
    }

    @Override
    public final String getFileName(String filepath) {
        return (cache != null) ? cache.getFileName(filepath) : "";
    }

    @Override
    public final String generateFileName(String id) {
        return (cache != null) ? cache.generateFileName(id) : "";
    }


    /**
     * Returns true when the file is already present or a download was started. Returns false for
     * empty input, a missing map or no mounted storage.
     */
    public final boolean download(String filepath, boolean overwrite, boolean autoplay) {

        // Downloads file from URI in filepath and saves it to a file in the cache,
        // or broadcasts ALREADY_IN_CACHE when the cached file is still there

        if (cache != null && filepath != null && filepath.length() > 0) {
            // The shortcut applies only without overwrite, to an item the map reports as cached,
            // and only while its file still exists. It marks the item READY and announces
            // ALREADY_IN_CACHE without starting FileDownloader. A cached item whose file has
            // vanished falls through to a fresh download.
            if (!overwrite && cache.isCached(filepath)) {
                final String savePath = cache.getFilePath(filepath);
                final File file = new File(savePath);
                if (file.exists()) {
                    cache.setState(filepath, CacheState.READY);
                    Intent intentDownloadDone = new Intent();
                    intentDownloadDone.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intentDownloadDone.addCategory(Intent.CATEGORY_DEFAULT);
                    intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
                    intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", savePath);
                    intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intentDownloadDone);
                    return true;
                }
            }

            // Without mounted storage nothing is queued and the method returns false.
            if (ConnectivityUtil.isStorageAvailable()) {
                cache.setState(filepath, CacheState.QUEUED);

                // The cache folder is created if needed before the downloader writes into it.
                final File folder = new File(cache.getCacheFolder());
                folder.mkdirs();
                // Every new download gets a freshly generated file name, stored on the item before
                // TO_PATH is read from the map below.
                final String filename = cache.generateFileName(filepath);
                cache.setFileName(filepath, filename);

                Intent msgIntent = new Intent(this, FileDownloader.class);
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", cache.getFilePath(filepath));
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.ACCEPT_HEADER", "audio/*");
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", autoplay);
                // OVERWRITE is always false toward the downloader; the caller's overwrite flag
                // only decides whether the cached shortcut above is taken.
                msgIntent.putExtra("com.teldelor.devro.rami01.extra.OVERWRITE", false);
                ArrayList<String> mimes = new ArrayList<String>();
                mimes.add("text/html");
                msgIntent.putStringArrayListExtra("com.teldelor.devro.rami01.extra.UNACCEPTABLE_MIME_TYPES", mimes);
                startService(msgIntent);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String filepath) {
        // Cancel download file from URI in filepath

        if (cache != null && filepath != null && filepath.length() > 0) {
            // Only an item in DOWNLOADING gets a CANCEL request; QUEUED and every other state are
            // left alone. The downloader's CANCELLED broadcast then reaches the downloader
            // receiver, which sets the item to CANCELLED.
            CacheState state = cache.getState(filepath);
            if (state == CacheState.QUEUED) {
                // queued downloads are left as they are
            } else if (state == CacheState.DOWNLOADING) {
                final Intent intent = new Intent("com.teldelor.devro.rami01.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
                startService(intent);
            }
        }
    }

    /**
     * Returns false for empty input, a null map, no mounted storage or an item that is not cached.
     * true means the request was handled, not that a file was removed. A missing file just resets
     * the item to READY and not user-defined, an empty stored path does nothing, and an existing
     * file is handed to MediaScanTask with a ScanCallback for this item.
     */
    public final boolean deleteAudio(String filepath) {
        // deletes file from URI in filepath

        if (cache != null && filepath != null && filepath.length() > 0) {

            if (ConnectivityUtil.isStorageAvailable()) {

                if (cache.isCached(filepath)) {

                    String filename = cache.getFilePath(filepath);
                    if (filename != null && filename.length() > 0) {
                        File file = new File(filename);
                        if (!file.exists()) {
                            cache.setUserDefined(filepath, false);
                            cache.setState(filepath, CacheState.READY);
                        } else {
                        new MediaScanTask(new ScanCallback(this, filepath, filename)).execute(filename);
                        }
                    }
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The helpers below send implicit broadcasts with CATEGORY_DEFAULT. This service's receivers
     * listen on FileDownloader, AudioCacheSaver and AudioCacheLoader actions, not on these
     * AudioCache ones.
     */
    final void broadcastSaved(String filename) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.SAVED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILENAME", filename);
        sendBroadcast(updateIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.LOADED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILENAME", filename);
        sendBroadcast(updateIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.CANCELLED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILENAME", filename);
        sendBroadcast(updateIntent);
    }

    /**
     * broadcastError, broadcastFileError and broadcastErrorMessage all use the same ERROR action,
     * so listeners tell them apart by their extras; here FILE is empty.
     */
    final void broadcastError() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.ERROR");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILE", "");
        sendBroadcast(updateIntent);
    }

    final void broadcastFileError(String file) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.ERROR");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILE", file);
        sendBroadcast(updateIntent);
    }

    final void broadcastDeleted(String filepath, String file) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.DELETED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", file);
        sendBroadcast(updateIntent);
    }

    final void broadcastErrorMessage(String filepath, String errormsg) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.ERROR");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE", errormsg);
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILE", filepath);
        sendBroadcast(updateIntent);
    }
    final void broadcastStatusChange(String filepath, CacheState state) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.STATUS_CHANGE");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state goes out as its enum name, e.g. READY becomes "READY", so a listener can turn
        // it back with CacheState.valueOf.
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.STATUS", state.name());
        updateIntent.putExtra("com.teldelor.devro.rami01.extra.FILE", filepath);
        sendBroadcast(updateIntent);
    }

    final void broadcastDownloaded(String filepath, String file, boolean autoplay) {
        Intent intentDownloadDone = new Intent();
        intentDownloadDone.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.DOWNLOADED");
        intentDownloadDone.addCategory(Intent.CATEGORY_DEFAULT);
        intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
        intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", file);
        intentDownloadDone.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", autoplay);
        sendBroadcast(intentDownloadDone);
    }

    final void broadcastDownloading(String filepath, String file) {
        Intent intentProgress = new Intent();
        intentProgress.setAction("com.teldelor.devro.rami01.AudioCache.broadcast.DOWNLOADING");
        intentProgress.addCategory(Intent.CATEGORY_DEFAULT);
        intentProgress.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", filepath);
        intentProgress.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", file);
        sendBroadcast(intentProgress);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A service created afresh, or one holding the EMPTY map, gets a new map, so the listener
        // below is attached to that map rather than to EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }

        // This listener holds until a load finishes, when the loader receiver gives the loaded map
        // a LoadedCacheListener instead.
        cache.setCacheListener(new ServiceCacheListener(this));

        // register receivers for the downloader, saver and loader broadcasts
        if (downloaderReceiver == null) {

            // Each receiver is created and registered at most once, guarded by its null field, and
            // only for the actions that its worker service reports.
            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.teldelor.devro.rami01.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.teldelor.devro.rami01.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.devro.rami01.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.devro.rami01.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                // The state is reset together with registration, so savingFile is "" rather than
                // null when the first result is compared.
                saving=false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.devro.rami01.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
     }

    @Override
    public void onDestroy() {

        // Receivers are removed first, so the result of the save started below is not heard by
        // this instance; each receiver's state is reset with it.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // save cache
        saveCache(cacheFile);

        // saveCache above needs the map, so the map is detached and set to null only after the
        // save request is sent. savingFile was reset first, so that save is not skipped as a
        // repeat. With an empty cacheFile nothing is saved.
        if (cache != null) {
            cache.setCacheListener(null);
        }
        cache = null;
     }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM do nothing beyond making sure the service is created. SAVE_CACHE and
        // LOAD_CACHE fall back to a default file name when FILENAME is missing or empty.
        // LOAD_CACHE calls loadCache directly, so unlike setCacheFile it does not save the current
        // map first.
        final String action = intent.getAction();
        if ("com.teldelor.devro.rami01.AudioCache.action.START".equals(action)) {
            // nothing to do
        } else if ("com.teldelor.devro.rami01.AudioCache.action.SAVE_CACHE".equals(action)) {
            String filename = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
            if  (filename == null || filename.length() == 0) {
                filename = "com.teldelor.devro.rami01_cache.dat";
            }
            saveCache(filename);
        } else if ("com.teldelor.devro.rami01.AudioCache.action.LOAD_CACHE".equals(action)) {
            String filename = intent.getStringExtra("com.teldelor.devro.rami01.extra.FILENAME");
            if  (filename == null || filename.length() == 0) {
                filename = "com.teldelor.devro.rami01_cache.dat";
            }
            loadCache(filename);
        } else if ("com.teldelor.devro.rami01.AudioCache.action.SET_ITEM".equals(action)) {
            // nothing to do
        } else if ("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD".equals(action)) {
            final String filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.teldelor.devro.rami01.extra.OVERWRITE",false);
            boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
            // A false return, e.g. when there is no storage, sends no broadcast and is dropped
            // here.
            download(filepath, overwrite, autoplay);
        } else if ("com.teldelor.devro.rami01.AudioCache.action.DELETE".equals(action)) {
            final String filepath = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
            deleteAudio(filepath);
        }
        // If the process is killed, Android does not recreate the service unless new start
        // requests are pending.
        return START_NOT_STICKY;

    }

}
