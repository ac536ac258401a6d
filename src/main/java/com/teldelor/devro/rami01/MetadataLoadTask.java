/*
 * Reads artist, album and year from an asset file on a background thread and hands the result to
 * an InfoListener on the UI thread. doInBackground delegates to extractMetadata, and onPostExecute
 * delivers the result unless the task was cancelled, in which case onCancelled has already dropped
 * the listener.
 */
package com.teldelor.devro.rami01;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Object, TrackInfo2> implements TrackInfoTask {

    /**
     * Not final so that onCancelled can null it and no result reaches the listener afterwards.
     */
    private InfoListener listener;

    public MetadataLoadTask(InfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first descriptor is read. A null first descriptor or a caught
     * IllegalArgumentException or RuntimeException yields the empty info; an empty array throws
     * ArrayIndexOutOfBoundsException, which the outer catch rethrows.
     */
    private static TrackInfo2 extractMetadata(AssetFileDescriptor...descriptors) {
        try {
            if (descriptors[0] != null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    AssetFileDescriptor descriptor = descriptors[0];
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // Artist falls back to the album artist when the artist key gives null.
                    return new MetadataBuilder()
                            .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                            .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                            .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                            .build();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the successful return, so the retriever is
                    // always released.
                    retriever.release();
                }
            }
            return TrackInfo2.empty();
        } catch (Throwable thrown) {
            // Any throwable reaching here leaves this method unchanged, checked or not.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final TrackInfo2 doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onPostExecute(TrackInfo2 result) {
        // Both checks are kept: a result can still arrive after cancellation, and the listener may
        // already be null.
        if (!isCancelled() && listener != null) {
            listener.onInfo(result);
        }
    }

    // Rethrows checked exceptions (e.g. from release() on newer SDKs) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
