/*
 * Each request runs in turn on the IntentService worker thread, but onStartCommand runs before
 * queuing, so a cancel marks its uri in the shared synchronized set while a copy is in progress.
 * The copy loop checks that set between chunks. When the CANCEL intent later reaches the worker,
 * it drops any mark that no transfer used, so that mark cannot stop a later download of the same
 * uri. Every outcome leaves through one broadcast carrying both FROM_URI and TO_PATH.
 */
package com.teldelor.devro.rami01;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI into the file TO_PATH, one request at a time, and broadcasts DOWNLOADING
 * when the transfer starts, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). A response
 * of one of the UNACCEPTABLE_MIME_TYPES is refused. CANCEL stops the transfer of its FROM_URI.
 */
public class FileDownloader extends IntentService {

    // uris whose cancel came in; read by the worker thread while it copies
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    // a cancel has to reach the transfer that runs now, so it is noted before it is queued
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.teldelor.devro.rami01.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI"));
        }
        // The cancel is queued too, so onHandleIntent sees it after the transfer it was meant for.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String from = intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI");
        if ("com.teldelor.devro.rami01.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Clears a mark left after its transfer ended or before it began.
            cancelled.remove(from);
            return;
        }
        final String to = intent.getStringExtra("com.teldelor.devro.rami01.extra.TO_PATH");
        final boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false);
        final ArrayList<String> refused = intent.getStringArrayListExtra("com.teldelor.devro.rami01.extra.UNACCEPTABLE_MIME_TYPES");
        final File file = new File(to);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("com.teldelor.devro.rami01.extra.ACCEPT_HEADER"));
            // Sends the request; a network failure lands in the IOException handler below.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 code fails before any file is created; the finally block still
                // disconnects.
                broadcast("ERROR", from, to, "HTTP " + code);
                return;
            }
            String type = connection.getContentType();
            // Only the media type counts: "Audio/MPEG; charset=x" becomes "audio/mpeg", so listed
            // types must be lower case. A response with no content type is accepted.
            if (type != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                broadcast("ERROR", from, to, "Not audio: " + type);
                return;
            }
            // Sent only once the code and type checks have passed.
            broadcast("DOWNLOADING", from, to, null);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // remove consumes the mark, so it cancels at most once. A cancel takes effect
                    // after the next read, dropping at most one 8192-byte chunk, and the partial
                    // file is deleted.
                    if (cancelled.remove(from)) {
                        out.close();
                        file.delete();
                        broadcast("CANCELLED", from, to, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            Intent done = newBroadcast("DOWNLOADED", from, to);
            // The AUTOPLAY flag from the request is passed through only on success.
            done.putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", autoplay);
            sendBroadcast(done);
        } catch (IOException e) {
            // Removes any partial file, so a failed download leaves nothing at TO_PATH.
            file.delete();
            broadcast("ERROR", from, to, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent newBroadcast(String what, String from, String to) {
        Intent intent = new Intent("com.teldelor.devro.rami01.FileDownloader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.devro.rami01.extra.FROM_URI", from);
        intent.putExtra("com.teldelor.devro.rami01.extra.TO_PATH", to);
        return intent;
    }

    /**
     * A null errorMessage adds no ERROR_MESSAGE extra.
     */
    private void broadcast(String what, String from, String to, String errorMessage) {
        Intent intent = newBroadcast(what, from, to);
        if (errorMessage != null) {
            intent.putExtra("com.teldelor.devro.rami01.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(intent);
    }
}
