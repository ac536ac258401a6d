package com.teldelor.devro.rami01;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the tags of an audio file given by its path, off the main thread, and hands them to its
 * listener. A file that cannot be read gives {@link TrackInfo2#empty()}.
 */
final class FileInfoLoader extends AsyncTask<String, Object, TrackInfo2> implements TrackInfoTask {

    private InfoListener listener;

    FileInfoLoader(InfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo2 doInBackground(String... paths) {
        // A new retriever for each task; the finally block releases it whether or not the tags
        // could be read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            // The artist falls back to the album-artist tag when the artist tag is absent. Artist,
            // album and year may each still be null.
            return new MetadataBuilder()
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                            ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for a missing or unreadable file.
            e.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // release() declares IOException on newer SDKs; nothing is left to free.
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener keeps a cancelled task from calling back into its owner.
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo2 result) {
        // The listener is checked as well as isCancelled(), because onCancelled() clears it.
        if (!isCancelled() && listener != null) {
            listener.onInfo(result);
        }
    }
}
