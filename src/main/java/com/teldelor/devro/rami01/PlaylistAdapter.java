/*
 * Maps a Playlist onto the rows of a list view. Each bind reads the item, the current index and
 * the playback state afresh, so a row shows whatever the playlist holds when the list last redrew.
 * setPlaylist swaps the whole list and asks for that redraw.
 */
package com.teldelor.devro.rami01;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a screen's list: one per playlist item in the screen's row layout, with the title
 * and description (hidden when empty). The current track's row is marked with the icon of the
 * playlist's playback state.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * May be null, and getCount then reports no rows, so getItem and getView are not asked for any
     * position.
     */
    private Playlist playlist;

    PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
        this.inflater = activity.getLayoutInflater();
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the list ask getCount and getView again, so rows for the old playlist are not
        // kept.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        // Null for a position outside the playlist, since Playlist.getItem checks the index.
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the playlist is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its last track, so every view below is set on each call,
        // including the hidden cases.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);

        TextView titleView = (TextView) row.findViewById(android.R.id.text1);
        titleView.setText(item.getTitle());
        TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);
        String description = item.getDetails();
        descriptionView.setText(description);
        // A null or "" description hides the second line, so a row with only a title takes less
        // space.
        descriptionView.setVisibility((description != null && description.length() > 0) ? View.VISIBLE : View.GONE);

        ImageView stateView = (ImageView) row.findViewById(R.id.row_state);
        // False for every row while the current index is -1, so no row shows an icon then.
        if (playlist.isCurrentIndex(position)) {
            stateView.setImageResource(getStateIcon(playlist.getState()));
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
        }
        return row;
    }

    private static int getStateIcon(PlaybackState state) {
        // Preparing shares the play icon; Stopped falls to the default stop icon.
        switch (state) {
            case Preparing:
            case Playing:
                return R.drawable.btn_play;
            case Paused:
                return R.drawable.btn_pause;
            default:
                return R.drawable.btn_stop;
        }
    }
}
