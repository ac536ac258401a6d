/*
 * Drives each playlist manager IntentService through Robolectric the way the system would. A
 * controller creates the service and queues one or more start intents, and the service's worker
 * looper is then idled so every queued intent is handled before its broadcasts are read. The
 * manager's in-memory playlist is a static field found by reflection, so tests seed it before
 * starting and read it afterwards; because it is static, it keeps its value across tests unless
 * reset. Actions and extras are built from a per-manager prefix, and PlaylistStore and
 * PlaylistExpander are used directly to prepare saved files and expected playlists.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The eight playlist managers, started as Android starts an IntentService. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Each suffix completes both a class name and an action namespace: "47" gives
     * Audio86047_PlaylistManager and actions such as ...Audio86047.PlaylistManager.action.LOAD.
     */
    private static final String[] MANAGERS = {"44", "45", "46", "47", "48", "50", "51", "52"};
    /**
     * The expand tests depend on this folder's playlist, since its .m3u supplies the fourth track
     * checked below.
     */
    private static final String FOLDER_51 = "Audio86051/playlist_514678_532887_86051";

    private final Application app = RuntimeEnvironment.getApplication();

    private static String prefix(String n) {
        // Only managers 44 and 45 use the other prefix for actions, extras and broadcasts, while
        // their classes are still looked up in this package by manager().
        return (n.equals("44") || n.equals("45")) ? "com.teldelor.exampledev.player01" : "com.teldelor.devro.rami01";
    }

    private static String extra(String n, String name) {
        return prefix(n) + ".PlaylistManager.extra." + name;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IntentService> manager(String n) throws Exception {
        return (Class<? extends IntentService>) Class.forName("com.teldelor.devro.rami01.Audio860" + n + "_PlaylistManager");
    }

    /** The manager's in-memory playlist (its static Playlist field). */
    private static Field playlistField(String n) throws Exception {
        // Takes the first static field of type Playlist, whatever its name, and fails the test if
        // the manager declares none.
        for (Field f : manager(n).getDeclaredFields()) {
            if (f.getType() == Playlist.class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                return f;
            }
        }
        throw new AssertionError();
    }

    private Intent request(String n, String action, String fileName) {
        // For n = 51 and SAVE this gives
        // com.teldelor.devro.rami01.Audio86051.PlaylistManager.action.SAVE; a null fileName leaves
        // the FILENAME extra out, as CANCEL needs.
        Intent intent = new Intent(prefix(n) + ".Audio860" + n + ".PlaylistManager.action." + action);
        if (fileName != null) {
            intent.putExtra(extra(n, "FILENAME"), fileName);
        }
        return intent;
    }

    private Intent expandRequest(String n, String fileName) {
        // Every manager is pointed at Audio86051's track arrays whatever n is, and is asked to
        // save the expanded playlist to fileName.
        return request(n, "EXPAND", fileName)
                .putExtra(extra(n, "FILES_RES_ID"), R.array.Audio86051_track_files)
                .putExtra(extra(n, "TITLES_RES_ID"), R.array.Audio86051_track_titles)
                .putExtra(extra(n, "DESCRIPTIONS_RES_ID"), R.array.Audio86051_track_descriptions)
                .putExtra(extra(n, "TRACK_TYPES_RES_ID"), R.array.Audio86051_track_types)
                .putExtra(extra(n, "SAVE_AFTER_EXPANDING"), true);
    }

    /** Starts the service with each intent in turn, lets its worker thread finish, returns the broadcasts. */
    private List<Intent> start(String n, Intent... intents) throws Exception {
        // Broadcasts pile up on the application across calls, so clearing them first makes the
        // returned list this run's only.
        shadowOf(app).clearBroadcastIntents();
        ServiceController<? extends IntentService> controller = Robolectric.buildService(manager(n)).create();
        for (int i = 0; i < intents.length; i++) {
            // Start ids count up from 1 in the order given, so a CANCEL passed first is queued
            // ahead of the request it is meant to stop.
            controller.withIntent(intents[i]).startCommand(0, i + 1);
        }
        // IntentService handles intents on its own HandlerThread; idling that looper, read from
        // the private mServiceLooper field, makes handling finish synchronously before the
        // broadcasts are read.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        return shadowOf(app).getBroadcastIntents();
    }

    private static void assertBroadcasts(String n, List<Intent> sent, String... names) {
        // Count and order must match exactly, so an extra broadcast fails the test even if every
        // named one is present.
        assertEquals(names.length, sent.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(prefix(n) + ".Audio860" + n + ".PlaylistManager.broadcast." + names[i], sent.get(i).getAction());
        }
    }

    private static Playlist template(String folder) {
        return new PlaylistExpander(RuntimeEnvironment.getApplication()).setName(folder).build();
    }

    private void save(Playlist playlist, String fileName) throws Exception {
        new PlaylistStore(playlist).save(app, fileName);
    }

    @Test
    public void expandReplacesThePlaylistFileByItsTracksAndSaves() throws Exception {
        for (String n : MANAGERS) {
            // Each manager starts from a template built from the folder name alone, so the four
            // items checked below can only come from the expansion.
            playlistField(n).set(null, template(FOLDER_51));
            List<Intent> sent = start(n, expandRequest(n, "expanded.json"));
            assertBroadcasts(n, sent, "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            Playlist expanded = (Playlist) playlistField(n).get(null);
            // The PLAYLIST_ID extra on the first broadcast carries the folder name the template
            // was built with.
            assertEquals(FOLDER_51, sent.get(0).getStringExtra(extra(n, "PLAYLIST_ID")));
            assertEquals(4, expanded.size());
            assertEquals("Closing tone", expanded.getItem(1).getTitle());
            AudioItem fromM3u = expanded.getItem(3);
            assertEquals("Extra tone two", fromM3u.getTitle());
            assertEquals("extra_tone_two.wav", fromM3u.getUri());
            assertEquals(AudioItemType.ASSET, fromM3u.getType());
            // Reading the requested file back shows that SAVE_AFTER_EXPANDING wrote the expanded
            // four-item playlist.
            assertEquals(4, loadStored("expanded.json").size());
        }
    }

    /**
     * A fresh PlaylistStore reads the file independently of any manager's static playlist.
     */
    private Playlist loadStored(String fileName) throws Exception {
        PlaylistStore store = new PlaylistStore();
        store.load(app, fileName);
        return store.getPlaylist(app);
    }

    @Test
    public void saveWritesTheCurrentPlaylist() throws Exception {
        for (String n : MANAGERS) {
            playlistField(n).set(null, template(FOLDER_51));
            // The manager suffix in the file name gives each manager its own file, so none can
            // pass on another's output.
            assertBroadcasts(n, start(n, request(n, "SAVE", "saved" + n + ".json")), "PLAYLIST_SAVED");
            assertEquals(FOLDER_51, loadStored("saved" + n + ".json").getId());
        }
    }

    @Test
    public void loadAnswersWithAFreshSavedPlaylist() throws Exception {
        // The playlist is saved once before the loop, so every manager loads the same file;
        // setting ALL_TRACKS also checks that the repeat mode survives the file round trip.
        Playlist saved = new PlaylistExpander(app).setName("Audio86047/playlist_514678_532887_86047")
                .setTracks(app, R.array.Audio86047_track_files, R.array.Audio86047_track_titles,
                        R.array.Audio86047_track_descriptions, R.array.Audio86047_track_types)
                .setRepeatMode(RepeatMode.ALL_TRACKS).build();
        save(saved, "fresh.json");
        for (String n : MANAGERS) {
            // Clearing the static playlist first shows that the one read back afterwards came from
            // the file.
            playlistField(n).set(null, null);
            assertBroadcasts(n, start(n, request(n, "LOAD", "fresh.json")), "PLAYLIST_LOADED");
            Playlist loaded = (Playlist) playlistField(n).get(null);
            assertTrue(loaded.isSamePlaylist(saved));
            assertEquals("A 494 Hz test tone.", loaded.getItem(1).getDetails());
            assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        }
    }

    @Test
    public void cancelMakesAQueuedLoadOrExpandReportCancelledOnce() throws Exception {
        save(template(FOLDER_51), "fresh.json");
        for (String n : MANAGERS) {
            // Because CANCEL is queued ahead of LOAD, the load is answered by a single ERROR
            // broadcast with a cancelled status instead of PLAYLIST_LOADED.
            List<Intent> sent = start(n, request(n, "CANCEL", null), request(n, "LOAD", "fresh.json"));
            assertBroadcasts(n, sent, "ERROR");
            assertEquals("CANCELLED_LOADING", sent.get(0).getStringExtra(extra(n, "STATUS")));

            // Expansion needs a playlist in place, so one is seeded, yet the queued cancel still
            // leaves ERROR as the only broadcast.
            playlistField(n).set(null, template(FOLDER_51));
            sent = start(n, request(n, "CANCEL", null), expandRequest(n, "x.json"));
            assertBroadcasts(n, sent, "ERROR");
            assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(extra(n, "STATUS")));
        }
    }

    /** The STATUS of the one broadcast the manager answers the intent with. */
    private String status(String n, Intent intent, String broadcast) throws Exception {
        List<Intent> sent = start(n, intent);
        assertBroadcasts(n, sent, broadcast);
        return sent.get(0).getStringExtra(extra(n, "STATUS"));
    }

    @Test
    public void loadTellsWhyNothingWasLoaded() throws Exception {
        // Load failures are checked on manager 47 only; NOT_FOUND is the answer for a file that
        // was never written.
        assertEquals("NOT_FOUND", status("47", request("47", "LOAD", "none.json"), "PLAYLIST_NOT_LOADED"));

        save(template(FOLDER_51), "old.json");
        // Sleeping 20 ms makes the file older than the 10 ms MAX_AGE_MILLISECS passed below, so
        // the manager answers STALE.
        Thread.sleep(20);
        assertEquals("STALE", status("47", request("47", "LOAD", "old.json")
                .putExtra(extra("47", "MAX_AGE_MILLISECS"), 10L), "PLAYLIST_NOT_LOADED"));
        // After the stale load, readStatus reports the same cause as a CacheError value.
        assertEquals(CacheError.STALE, Audio86047_PlaylistManager.readStatus(app));

        // Mode 0 is MODE_PRIVATE; a file that exists but holds no playlist must give ERROR_LOADING
        // rather than NOT_FOUND.
        FileOutputStream out = app.openFileOutput("bad.json", 0);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        assertEquals("ERROR_LOADING", status("47", request("47", "LOAD", "bad.json"), "PLAYLIST_NOT_LOADED"));
    }

    @Test
    public void nothingToSaveOrExpandIsAnError() throws Exception {
        // With manager 51's playlist cleared through its static setter, both SAVE and EXPAND have
        // nothing to work on and answer ERROR.
        Audio86051_PlaylistManager.setCurrentPlaylist(null);
        assertEquals("ERROR_SAVING", status("51", request("51", "SAVE", "x.json"), "ERROR"));
        assertEquals("ERROR_EXPANDING", status("51", expandRequest("51", "x.json"), "ERROR"));

        // The .m3u is not in this folder: the expansion fails and the playlist stays.
        Playlist other = template("Audio86047/playlist_514678_532887_86047");
        Audio86051_PlaylistManager.setCurrentPlaylist(other);
        assertEquals("ERROR_EXPANDING", status("51", expandRequest("51", "x.json"), "ERROR"));
        // The current playlist after the failed expansion must still match the one set before it.
        assertTrue(Audio86051_PlaylistManager.getCurrentPlaylist().isIdentical(other));
    }
}
