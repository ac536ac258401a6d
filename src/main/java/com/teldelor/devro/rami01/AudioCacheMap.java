package com.teldelor.devro.rami01;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache itself: one CacheItem per track id. Setting anything on an id the map does not
 * know adds an entry for it. Parcelable, so the service hands it to the saver and the loader hands
 * it back; the listener does not travel with it.
 */
public class AudioCacheMap implements PlaylistTask, Parcelable {

    /**
     * One shared instance, so anything set on it is seen by every user of EMPTY.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    final HashMap<String, CacheItem> items;
    /**
     * Not parcelled: a map from the loader has no listener until one is set.
     */
    private CacheListener listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /**
     * Only setters create entries; getItem does not, so reads never grow the map.
     */
    private CacheItem entry(String id) {
        CacheItem item = items.get(id);
        if (item == null) {
            item = new CacheItem();
            items.put(id, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String id) {
        CacheItem item = items.get(id);
        // Unknown ids get a fresh NONE item, so callers need no null check and changes to it are
        // not kept.
        return (item != null) ? item : CacheItem.empty();
    }

    // the cached files live in the app's folder on external storage
    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.teldelor.devro.rami01/cache").getPath();
    }

    @Override
    public void setCacheListener(CacheListener callback) {
        listener = callback;
    }

    // orderNumber is the track's saved position; the rest of an existing entry is kept
    @Override
    public void addItem(String id, int orderNumber) {
        entry(id).orderNumber = orderNumber;
    }

    @Override
    public void addItemWithState(String id, int orderNumber, CacheState state) {
        // The entry gets its order before the listener hears of its state.
        addItem(id, orderNumber);
        setState(id, state);
    }

    // the listener hears only real changes
    @Override
    public void setState(String id, CacheState state) {
        CacheItem item = entry(id);
        if (item.state != state) {
            item.state = state;
            if (listener != null) {
                listener.onStateChanged(id, state);
            }
        }
    }

    @Override
    public void setUserDefined(String id, boolean isUserDefined) {
        entry(id).userDefined = isUserDefined;
    }

    @Override
    public void setFileName(String id, String fileName) {
        entry(id).fileName = fileName;
    }

    @Override
    public boolean contains(String id) {
        return items.containsKey(id);
    }

    @Override
    public boolean isCached(String id) {
        return getItem(id).isCached();
    }

    @Override
    public CacheState getState(String id) {
        return getItem(id).getState();
    }

    // the full path of the id's file in the cache folder, empty when it has none
    @Override
    public String getFilePath(String id) {
        String name = getFileName(id);
        // fileName is empty rather than null by default, so an entry with no file yields "" and
        // not the folder's own path.
        return (name.length() > 0) ? new File(getCacheFolder(), name).getPath() : "";
    }

    @Override
    public String getFileName(String id) {
        return getItem(id).fileName;
    }

    // the uri's hash keeps names of different uris apart; the last segment keeps the extension
    @Override
    public String generateFileName(String id) {
        String segment = Uri.parse(id).getLastPathSegment();
        return Integer.toHexString(id.hashCode()) + ((segment != null) ? "_" + segment : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The items go in as one Serializable, the same value CREATOR reads back.
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @SuppressWarnings("unchecked")
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            return new AudioCacheMap((HashMap<String, CacheItem>) source.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
