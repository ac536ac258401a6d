/*
 * Turns a Playlist into a JSONObject in the constructor, which save then writes with a timestamp.
 * The no-argument constructor is for reading: load fills the JSON and the timestamp, and
 * getPlaylist rebuilds a Playlist from it, so load must succeed first. state moves from PENDING to
 * RUNNING, then to FINISHED, FAILED or CANCELLED.
 */
package com.teldelor.devro.rami01;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist, with the time it was saved, as JSON in a private file of the app, and loads
 * it back. A manager may set state to CANCELLED from its main thread while load runs on the
 * worker thread; the load then stops and keeps no playlist. A load of a missing file throws
 * FileNotFoundException; a file that is not a saved playlist throws IOException.
 */
public class PlaylistStore {

    /**
     * Volatile so a CANCELLED written by one thread is seen by load's checks on the other.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch. */
    long timestamp;
    /**
     * The saved form, set by the Playlist constructor or by a successful load.
     */
    private JSONObject data;

    public PlaylistStore() {
    }

    /**
     * putOpt leaves out null values, and getPlaylist reads a missing key back as null. loadMode,
     * playOrder and repeatMode must be non-null, since name() is called on each.
     */
    public PlaylistStore(Playlist playlist) {
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                items.put(new JSONObject()
                        .put("type", item.getType().name())
                        .putOpt("uri", item.getUri())
                        .putOpt("title", item.getTitle())
                        .putOpt("description", item.getDetails())
                        .putOpt("artist", item.getArtist())
                        .putOpt("album", item.getAlbum())
                        .putOpt("year", item.getYear()));
            }
            data = new JSONObject()
                    .putOpt("id", playlist.getId())
                    .putOpt("name", playlist.getName())
                    .put("loadMode", playlist.getLoadMode().name())
                    .put("playOrder", playlist.getPlayOrder().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .putOpt("owner", playlist.getOwnerClassName())
                    .put("items", items);
        } catch (JSONException e) {
            // Rethrown unchecked, so callers of the constructor handle no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    public void save(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        // MODE_PRIVATE without MODE_APPEND replaces any earlier save under this name.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // Written into data only. The timestamp field is set by load alone.
            data.put("timestamp", System.currentTimeMillis());
            out.write(data.toString().getBytes("UTF-8"));
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } finally {
            out.close();
        }
    }

    public void load(Context context, String fileName) throws IOException {
        if (isCancelled()) {
            return;
        }
        state = TaskState.RUNNING;
        InputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Checks for cancellation between 4096-byte reads. read returns -1 at the end, which
            // ends the loop.
            while (!isCancelled() && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // A cancelled load keeps the earlier data and timestamp.
            if (isCancelled()) {
                return;
            }
            // Decoded in one piece after all bytes are in, so a UTF-8 character split across two
            // buffers still decodes.
            JSONObject loaded = new JSONObject(bytes.toString("UTF-8"));
            // A file with no timestamp throws JSONException, which becomes an IOException with
            // state FAILED.
            timestamp = loaded.getLong("timestamp");
            // Replaced only once the timestamp is read, so a failed load keeps the earlier data.
            data = loaded;
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /** The loaded playlist, with no current track. */
    public Playlist getPlaylist(Context context) throws IOException {
        try {
            // "items", "loadMode", "playOrder" and "repeatMode" must be present, or the
            // JSONException becomes an IOException. An unknown enum name makes valueOf throw
            // IllegalArgumentException, which is not wrapped.
            JSONArray array = data.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(AudioItemType.valueOf(item.getString("type")), item.optString("uri", null),
                        item.optString("title", null), item.optString("description", null), item.optString("artist", null),
                        item.optString("album", null), item.optString("year", null)));
            }
            // The new Playlist has current index -1 and state Stopped. Even under SHUFFLE it
            // starts in list order until shuffle() is called.
            return new Playlist(data.optString("id", null), data.optString("name", null), items,
                    AdvanceMode.valueOf(data.getString("loadMode")), PlayOrder.valueOf(data.getString("playOrder")),
                    RepeatMode.valueOf(data.getString("repeatMode")), data.optString("owner", null));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
