package com.teldelor.devro.rami01;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and has the media scanner drop it, then hands the
 * result to its ScanCallback on the main thread.
 */
class MediaScanTask extends AsyncTask<String, Void, Boolean> {

    private final ScanCallback callback;

    MediaScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is deleted, but every path goes to the scanner. A failed delete
        // skips the scan and reports false.
        boolean deleted = new File(paths[0]).delete();
        if (deleted) {
            // The scan has no callback, so onPostExecute may report before the scanner has dropped
            // the file.
            MediaScannerConnection.scanFile(callback.service, paths, null, null);
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onScanned(deleted);
    }
}
