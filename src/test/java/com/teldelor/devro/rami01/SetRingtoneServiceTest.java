/*
 * Tests SetRingtoneService against a media provider defined here. The provider is registered under
 * the "media" authority, records each inserted row, returns a uri numbered by insertion order and
 * answers getType from the row's MIME type. setAs sends one request, runs the service
 * synchronously and returns the last broadcast's action. Within a test, the provider's static
 * lists keep every row across calls, so the i-th insert lines up with the i-th request.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /** Plays the device's media store: keeps the inserted rows and answers their MIME type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance received; since statics outlive
         * each test, setUp clears them.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();
        static final List<Uri> uris = new ArrayList<Uri>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids start at 1: the first insert returns the given uri with /1 appended, so row i
            // sits at index id - 1.
            uris.add(ContentUris.withAppendedId(uri, rows.size()));
            return uris.get(rows.size() - 1);
        }
        @Override public String getType(Uri uri) {
            // The row is found from the uri's id, so only uris this provider handed out can be
            // typed.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaProvider.rows.clear();
        MediaProvider.uris.clear();
        // "media" is the authority MediaStore uris use, so the service's inserts land in this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private String setAs(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio86046/playlist_514678_532887_86046")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // handleIntent runs onHandleIntent on this thread, so the service has finished before the
        // broadcasts are read.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts are not cleared between calls, so the last one is this call's result.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsAnAssetAsRingtoneNotificationAndAlarm() {
        AudioItem tone = new AudioItem(AudioItemType.ASSET, "low_tone.wav", "Low tone", "", null, null, null);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        // The three types are set in turn on the same provider, so insert i belongs to types[i].
        for (int i = 0; i < types.length; i++) {
            assertEquals(SetRingtoneService.RINGTONE_SET, setAs(tone, types[i]));
            // The system default for the type must now be the uri the provider returned for that
            // insert.
            assertEquals(MediaProvider.uris.get(i), RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            ContentValues values = MediaProvider.rows.get(i);
            File copy = new File(Environment.getExternalStoragePublicDirectory(folders[i]), "low_tone.wav");
            assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
            // The copy must be longer than a bare 44-byte WAV header, so audio data was written as
            // well.
            assertTrue(copy.length() > 44);
            for (int f = 0; f < flags.length; f++) {
                // Only the flag of the requested type is true; for TYPE_NOTIFICATION, for example,
                // IS_RINGTONE and IS_ALARM are false.
                assertEquals(f == i, values.getAsBoolean(flags[f]));
            }
        }
    }

    @Test
    public void reportsAnErrorAndKeepsTheDefaultWhenTheAudioIsMissing() {
        AudioItem missing = new AudioItem(AudioItemType.ASSET, "no_such_tone.wav", "None", "", null, null, null);
        assertEquals(SetRingtoneService.ERROR, setAs(missing, RingtoneManager.TYPE_ALARM));
        // No default alarm is set and no row is inserted, so the failure comes before the media
        // store is used.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertTrue(MediaProvider.rows.isEmpty());
    }
}
