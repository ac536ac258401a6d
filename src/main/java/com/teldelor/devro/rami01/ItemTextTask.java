package com.teldelor.devro.rami01;

import android.os.AsyncTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status of the SHOUTcast server behind a live stream's URI, off the main thread,
 * and hands it to its listener. The status page (/7.html on the stream's host and port) holds
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song
 * title" in its body. An unreachable server or an unreadable page gives
 * {@link StreamMetadata#empty()}.
 */
final class ItemTextTask extends AsyncTask<String, Object, StreamMetadata> implements TrackInfoTask {

    private MetadataListener listener;

    ItemTextTask(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first uri is read. A malformed one throws MalformedURLException, an IOException,
     * and so gives empty.
     */
    @Override
    protected final StreamMetadata doInBackground(String... uris) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(uris[0]);
            URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) statusPage.openConnection();
            // A SHOUTcast server sends the status page to browsers and the audio stream to other
            // clients.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            StringBuilder page = new StringBuilder();
            // Lines are joined with no separator, so line breaks are gone before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            return parseStatus(page.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The page's text without its tags is the comma-separated status; the song title comes last
     * and may itself hold commas.
     */
    private static StreamMetadata parseStatus(String page) {
        // Tags are stripped before splitting. The limit of 7 keeps any commas in the song title
        // inside the last field: "<body>12,1,40,100,9,128,Song, Part 2</body>" gives the title
        // "Song, Part 2".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than seven fields is not a status page.
        if (fields.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            // The constructor takes the fields in a different order than the page lists them.
            return new StreamMetadata(fields[6].trim(),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[5].trim()));
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener keeps a cancelled task from calling back into its owner.
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(result);
        }
    }
}
