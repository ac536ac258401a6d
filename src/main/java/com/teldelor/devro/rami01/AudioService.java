package com.teldelor.devro.rami01;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over with setPlaylist through one MediaPlayer.
 * The screens bind it (START or a play intent) and drive it with the actions its getters return,
 * sent with startService; PLAY takes extra.TRACK_INDEX. Every change is broadcast with category
 * DEFAULT: STATE_CHANGED (extra.STATE, a PlaybackState name), POSITION_CHANGED
 * (extra.SEEK_POSITION, every second while playing and after a seek), NOW_PLAYING_TEXT_CHANGED
 * (extra.NOW_PLAYING_TEXT), TRACK_CHANGED and ERROR (extra.ERROR_MESSAGE).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String ACTION_PLAY = "com.teldelor.devro.rami01.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.teldelor.devro.rami01.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.teldelor.devro.rami01.audio.action.STOP";
    private static final String ACTION_NEXT = "com.teldelor.devro.rami01.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.teldelor.devro.rami01.audio.action.PREVIOUS";

    private static final String STATE_CHANGED = "com.teldelor.devro.rami01.broadcast.STATE_CHANGED";
    private static final String POSITION_CHANGED = "com.teldelor.devro.rami01.broadcast.POSITION_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED = "com.teldelor.devro.rami01.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String TRACK_CHANGED = "com.teldelor.devro.rami01.broadcast.TRACK_CHANGED";
    private static final String ERROR = "com.teldelor.devro.rami01.broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = "com.teldelor.devro.rami01.extra.TRACK_INDEX";
    private static final String EXTRA_STATE = "com.teldelor.devro.rami01.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.teldelor.devro.rami01.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.teldelor.devro.rami01.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.teldelor.devro.rami01.extra.ERROR_MESSAGE";

    /**
     * Milliseconds between POSITION_CHANGED broadcasts while playing.
     */
    private static final long POSITION_INTERVAL = 1000;

    private final Handler handler = new Handler();
    /**
     * Runs on the handler's thread and stops rescheduling itself once the state leaves Playing.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                sendPosition(player.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * True only from onPrepared until the next releasePlayer; player position and duration are
     * read only while it is set.
     */
    private boolean prepared;
    private boolean streaming;
    /**
     * Cleared by the first PLAY intent, even one that finds no playlist.
     */
    private boolean newSession = true;
    /**
     * A one-shot flag: play reads it and sets it back to true.
     */
    private boolean resume = true;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing.
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A missing extra also gives -1, the current track.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null) {
                // playItem stops when the index names no item.
                playItem(playlist.next(AdvanceMode.MANUAL));
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playItem(playlist.previous());
            }
        }
        // A killed service is not restarted; the screens bind and send actions again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The ticker goes first, so it cannot run against a released player.
        handler.removeCallbacks(positionUpdater);
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Takes up the playlist handed over with setPlaylist: its rows show the service's state. */
    public void applyPlaylist() {
        if (playlist != null) {
            playlist.setState(state);
        }
    }

    /**
     * While set, PLAY of the track the service holds paused goes on from where it was paused;
     * cleared, the track starts over. It is set again once a PLAY has been handled.
     */
    public void setResume(boolean resume) {
        this.resume = resume;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True until this service has been asked to play. */
    public boolean isNewSession() {
        return newSession;
    }

    /** True while the current track is read from the network rather than from an asset or file. */
    public boolean isStreaming() {
        return streaming;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, R.string.no_track when there is none. */
    public String getNowPlayingText() {
        return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /** Milliseconds into the current track, -1 when nothing is prepared. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The current track's length in milliseconds, -1 when nothing is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            // The target is broadcast at once, since no tick follows while paused.
            sendPosition(position);
        }
    }

    public RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlayOrder getPlayOrder() {
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Plays the playlist's track at the index; -1 plays its current track, or its first in play
     * order when it has none. The track the service holds goes on unless the resume flag was
     * cleared.
     */
    private void play(int index) {
        newSession = false;
        // A cleared flag affects only this one PLAY.
        boolean resumePaused = resume;
        resume = true;
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            index = playlist.getCurrentIndex();
            if (index == -1) {
                // Whatever next returns goes to playItem, which stops if it names no item.
                index = playlist.next(AdvanceMode.MANUAL);
            }
        }
        // The same index and track while not stopped keeps the player instead of reloading it;
        // isSame catches an entry that has changed at that index.
        if (resumePaused && (state != PlaybackState.Stopped) && playlist.isCurrentIndex(index)
                && AudioItem.isSame(playlist.getItem(index), currentItem)) {
            if ((state == PlaybackState.Paused) && prepared) {
                // Goes on from the paused position.
                player.start();
                setState(PlaybackState.Playing);
            } else if (state == PlaybackState.Paused) {
                // Paused before preparing finished: Preparing lets onPrepared start it.
                setState(PlaybackState.Preparing);
            }
            // Already Playing or Preparing: nothing to do.
            return;
        }
        // The playlist records the index, which later next, previous and isCurrentIndex calls rely
        // on.
        playlist.setCurrentIndex(index);
        playItem(index);
    }

    /**
     * Starts preparing the playlist's track at the index; an index that is not valid (the end of
     * the playlist) stops with no current track.
     */
    private void playItem(int index) {
        AudioItem item = (playlist != null) ? playlist.getItem(index) : null;
        if (item == null) {
            // The track is cleared first so the now-playing text falls back to no_track.
            currentItem = null;
            stop();
            sendBroadcast(newBroadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
            return;
        }
        // Only one MediaPlayer exists at a time, and prepared stays false until the new one is
        // ready.
        releasePlayer();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // TRACK_CHANGED goes out before preparing, so listeners hear of the track even if it
        // fails.
        sendBroadcast(newBroadcast(TRACK_CHANGED));
        sendBroadcast(newBroadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        try {
            if (item.isAsset()) {
                streaming = false;
                // Assets sit in a folder named after the playlist: playlist "jazz" with uri
                // "a.mp3" opens "jazz/a.mp3". openFd throws for a compressed asset, which ends in
                // fail.
                AssetFileDescriptor afd = getAssets().openFd(playlist.getName() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed as soon as setDataSource returns.
                afd.close();
            } else {
                // Any uri that is not an existing local file counts as streaming.
                streaming = !item.getFile().exists();
                player.setDataSource(item.getUri());
            }
            // Set before prepareAsync, since onPrepared starts playback only in Preparing.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException e) {
            // Stops and broadcasts ERROR naming the track.
            fail();
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            // onPrepared leaves a paused track waiting for PLAY
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        // Cleared even with no player, so getPosition and getDuration stay at -1.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail() {
        // currentItem stays set through stop, so the message names the failed track.
        String title = getNowPlayingText();
        stop();
        sendBroadcast(newBroadcast(ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, title)));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause during preparing leaves the state Paused: prepared, but not started until PLAY.
        if (state == PlaybackState.Preparing) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // AUTOMATIC lets the playlist pick what follows a finished track; with no playlist, -1
        // stops.
        playItem((playlist != null) ? playlist.next(AdvanceMode.AUTOMATIC) : -1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it.
        return true;
    }

    private void setState(PlaybackState state) {
        this.state = state;
        // The playlist mirrors the state so its rows can show it.
        if (playlist != null) {
            playlist.setState(state);
        }
        sendBroadcast(newBroadcast(STATE_CHANGED).putExtra(EXTRA_STATE, state.name()));
        if (state == PlaybackState.Playing) {
            // Removed before posting, so repeated Playing states never run two tickers.
            handler.removeCallbacks(positionUpdater);
            handler.post(positionUpdater);
        }
    }

    private void sendPosition(int position) {
        sendBroadcast(newBroadcast(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
    }

    private static Intent newBroadcast(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }
}
