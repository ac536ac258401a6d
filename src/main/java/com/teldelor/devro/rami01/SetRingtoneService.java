package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a playlist item as the default ringtone, notification sound or alarm (RINGTONE_TYPE is
 * RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM). The item's audio (an asset in
 * AUDIO_FOLDER, a file or a URL) is copied into the external storage folder for that type and
 * added to the media store; RINGTONE_SET is broadcast when it is the default, ERROR when any step
 * fails.
 */
public class SetRingtoneService extends IntentService {

	final static String AUDIO_ITEM = "com.teldelor.devro.rami01.SetRingtoneService.AUDIO_ITEM";
	final static String AUDIO_FOLDER = "com.teldelor.devro.rami01.SetRingtoneService.AUDIO_FOLDER";
	final static String RINGTONE_TYPE = "com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_TYPE";

	final static String RINGTONE_SET = "com.teldelor.devro.rami01.SetRingtoneService.RINGTONE_SET";
	final static String ERROR = "com.teldelor.devro.rami01.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing item makes copyAudio throw, and the catch below turns that into ERROR.
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// An intent without a type sets the default ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			File file = copyAudio(item, folder, type);
			Uri uri = addToMediaStore(item, file, type);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			sendBroadcast(new Intent(RINGTONE_SET));
		} catch (Exception e) {
			sendBroadcast(new Intent(ERROR));
		}
	}

	/** Copies the item's audio into the external storage folder for the type. */
	private File copyAudio(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		InputStream in;
		// An asset is opened inside the folder, e.g. folder "a" and uri "b.wav" open "a/b.wav".
		// Otherwise an existing local file is used, and failing that the uri is read as a URL.
		if (item.isAsset()) {
			in = getAssets().open(folder + "/" + uri);
		} else if (item.getFile().isFile()) {
			in = new FileInputStream(item.getFile());
		} else {
			in = new URL(uri).openStream();
		}
		// The input was opened before this try, so the outer finally closes it even when creating
		// the output fails.
		try {
			File dir = Environment.getExternalStoragePublicDirectory(getFolderForType(type));
			// If the folder cannot be made, opening the output file below throws, which ends as
			// ERROR.
			dir.mkdirs();
			// The copy is named after the uri's last path segment, so it overwrites an earlier
			// copy with the same name.
			File file = new File(dir, Uri.parse(uri).getLastPathSegment());
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// The output is closed before the input, and both close even when the copy throws.
				out.close();
			}
			return file;
		} finally {
			in.close();
		}
	}

	private static String getFolderForType(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			// Unknown types are copied into the ringtones folder.
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	/**
	 * Adds the copy to the media store as a ringtone, notification or alarm, in place of an earlier
	 * entry for the same file, and returns its content uri.
	 */
	private Uri addToMediaStore(AudioItem item, File file, int type) throws IOException {
		String path = file.getAbsolutePath();
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The text after the last dot chooses the MIME type, e.g. "tone.WAV" gives "wav". A path
		// with no dot passes the whole path.
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// For each of the three known types exactly one of these flags is true.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// The earlier row for this path is removed first, so setting the same track again leaves a
		// single row.
		getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
		Uri uri = getContentResolver().insert(contentUri, values);
		// A null from insert becomes an IOException, and so the ERROR broadcast.
		if (uri == null) {
			throw new IOException("The media store did not take " + path);
		}
		return uri;
	}
}
