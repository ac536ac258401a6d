/*
 * Robolectric tests for AudioService, which is bound, given a Playlist built by PlaylistExpander
 * from resource arrays, and sent play, pause, stop, next and previous intents through
 * startCommand. Each test checks playback state, position, duration and the broadcasts sent. setUp
 * registers fake media with ShadowMediaPlayer: the three asset tones last 1000, 2000 and 3000 ms,
 * and the stream fails 10 ms into playback. Time moves only when idle() runs the main looper for a
 * given span, which also drives position broadcasts and track completion. broadcasts() returns and
 * clears everything sent since its last call, so tests also call it just to discard earlier
 * broadcasts.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playback service as the screens drive it: bound, handed a playlist, sent its actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
  /**
   * Asset folder holding the tones, also used as the playlist name.
   */
  private static final String FOLDER = "Audio86047/playlist_514678_532887_86047";
  private static final String STREAM_URL = "http://radio.example.com/stream.mp3";

  private final Application app = RuntimeEnvironment.getApplication();
  private ServiceController<AudioService> controller;
  private AudioService service;

  /** The tones decode as 1, 2 and 3 seconds (the first takes half a second to prepare); the stream fails as it plays. */
  @Before
  public void setUp() throws Exception {
    // A file-descriptor data source is keyed as "asset@" plus its offset, the same string built
    // below from afd.getStartOffset(), so the registered media info matches the asset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    String[] files = app.getResources().getStringArray(R.array.Audio86047_track_files);
    for (int i = 0; i < files.length; i++) {
      try (AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + "/" + files[i])) {
        // Track i lasts (i + 1) * 1000 ms, and only track 0 has a prepare delay of 500 ms. Track 2
        // therefore lasts 3000 ms and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + afd.getStartOffset()),
            new ShadowMediaPlayer.MediaInfo((i + 1) * 1000, (i == 0) ? 500 : 0));
      }
    }
    ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(60000, 0);
    // The error fires 10 ms into playback, which is why the failure test idles exactly 10 ms.
    stream.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), stream);
    controller = Robolectric.buildService(AudioService.class).create();
    service = controller.get();
  }

  private Playlist tones(RepeatMode repeatMode) {
    return new PlaylistExpander(app).setName(FOLDER).setRepeatMode(repeatMode)
        .setTracks(app, R.array.Audio86047_track_files, R.array.Audio86047_track_titles,
            R.array.Audio86047_track_descriptions, R.array.Audio86047_track_types).build();
  }

  /**
   * The extra carries the track index, and -1 is used for actions that need none. idle(0) runs
   * posted work without advancing the clock.
   */
  private void send(String action, int trackIndex) {
    controller.withIntent(new Intent(action, null, app, AudioService.class)
        .putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", trackIndex)).startCommand(0, 1);
    idle(0);
  }

  private void send(String action) {
    send(action, -1);
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The broadcasts sent so far, as "ACTION extra" strings, each checked for category DEFAULT. */
  private List<String> broadcasts() {
    List<String> sent = new ArrayList<>();
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
      String action = intent.getAction().replace("com.teldelor.devro.rami01.broadcast.", "");
      for (String extra : new String[] {"STATE", "SEEK_POSITION", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"}) {
        if (intent.hasExtra("com.teldelor.devro.rami01.extra." + extra))
          action += " " + intent.getExtras().get("com.teldelor.devro.rami01.extra." + extra);
      }
      sent.add(action);
    }
    shadowOf(app).clearBroadcastIntents();
    return sent;
  }

  @Test
  public void playsTheTrackAtTheIndexOnceBound() {
    // onBind returns a ServiceBinder whose getService gives back this instance. isNewSession is
    // true until the first play.
    ServiceBinder binder = (ServiceBinder) service.onBind(
        new Intent("com.teldelor.devro.rami01.audio.action.START", null, app, AudioService.class));
    assertSame(service, binder.getService());
    assertTrue(service.isNewSession());
    Playlist playlist = tones(RepeatMode.OFF);
    service.setPlaylist(playlist);
    send(service.getPlayAction(), 1);

    assertSame(playlist, service.getPlaylist());
    assertEquals(1, playlist.getCurrentIndex());
    assertSame(playlist.getItem(1), service.getCurrentItem());
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals(PlaybackState.Playing, playlist.getState());
    assertTrue(service.isPrepared() && service.isPlaying() && !service.isStreaming() && !service.isNewSession());
    assertEquals(2000, service.getDuration());
    assertEquals("Second chime", service.getNowPlayingText());
    // Track 1 has no prepare delay, so Preparing, Playing and position 0 are all reported within
    // one idle.
    assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Second chime", "STATE_CHANGED Preparing",
        "STATE_CHANGED Playing", "POSITION_CHANGED 0"), broadcasts());
    // One second of playback yields exactly one position broadcast, at 1000.
    idle(1000);
    assertEquals(List.of("POSITION_CHANGED 1000"), broadcasts());
  }

  @Test
  public void pauseHoldsThePositionAndPlayResumesUnlessTheResumeFlagIsCleared() {
    service.setPlaylist(tones(RepeatMode.OFF));
    send(service.getPlayAction(), 2);
    idle(1500);
    send(service.getPauseAction());
    assertEquals(PlaybackState.Paused, service.getState());
    assertTrue(service.isPaused() && !service.isPlaying());
    // A second of idling while paused leaves the position at 1500.
    idle(1000);
    assertEquals(1500, service.getPosition());
    broadcasts();

    send(service.getPlayAction(), 2);
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals(1500, service.getPosition());
    assertEquals(List.of("STATE_CHANGED Playing", "POSITION_CHANGED 1500"), broadcasts());

    send(service.getPauseAction());
    // With resume cleared, the next play starts from position 0.
    service.setResume(false);
    send(service.getPlayAction(), 2);
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals(0, service.getPosition());
  }

  @Test
  public void pauseBeforePreparedKeepsTheTrackWaitingForPlay() {
    service.setPlaylist(tones(RepeatMode.OFF));
    // Track 0 needs 500 ms to prepare, so it stays Preparing with duration -1 until then.
    send(service.getPlayAction(), 0);
    assertEquals(PlaybackState.Preparing, service.getState());
    assertEquals(-1, service.getDuration());
    // A pause sent during preparation makes the track settle in Paused once prepared, instead of
    // Playing.
    send(service.getPauseAction());
    idle(500);
    assertTrue(service.isPrepared());
    assertEquals(PlaybackState.Paused, service.getState());
    send(service.getPlayAction(), 0);
    assertEquals(PlaybackState.Playing, service.getState());
  }

  @Test
  public void stopReleasesTheTrack() {
    service.setPlaylist(tones(RepeatMode.OFF));
    send(service.getPlayAction(), 0);
    broadcasts();
    send(service.getStopAction());
    assertEquals(PlaybackState.Stopped, service.getState());
    assertTrue(service.isStopped() && !service.isPrepared());
    assertEquals(-1, service.getPosition());
    assertEquals(-1, service.getDuration());
    assertEquals(List.of("STATE_CHANGED Stopped"), broadcasts());
    // After stop, five seconds pass with no broadcasts, so no position updates run.
    idle(5000);
    assertEquals(List.of(), broadcasts());
  }

  @Test
  public void nextAndPreviousPlayTheNeighbouringTracks() {
    Playlist playlist = tones(RepeatMode.OFF);
    service.setPlaylist(playlist);
    send(service.getPlayAction(), 1);
    send(service.getNextAction());
    assertSame(playlist.getItem(2), service.getCurrentItem());
    assertEquals(3000, service.getDuration());
    assertTrue(service.isPlaying());
    send(service.getPreviousAction());
    assertSame(playlist.getItem(1), service.getCurrentItem());
    assertEquals(2000, service.getDuration());
    assertTrue(service.isPlaying());
  }

  @Test
  public void seekMovesThePlayerAndReportsThePosition() {
    service.setPlaylist(tones(RepeatMode.OFF));
    send(service.getPlayAction(), 2);
    broadcasts();
    service.seekTo(2500);
    idle(0);
    assertEquals(2500, service.getPosition());
    assertEquals(List.of("POSITION_CHANGED 2500"), broadcasts());
  }

  @Test
  public void completionMovesOnAsThePlaylistRepeats() {
    Playlist playlist = tones(RepeatMode.OFF);
    service.setPlaylist(playlist);
    send(service.getPlayAction(), 1);
    // Track 1 ends at 2000 ms and playback moves on to track 2.
    idle(2000);
    assertSame(playlist.getItem(2), service.getCurrentItem());
    assertTrue(service.isPlaying());
    broadcasts();
    // With repeat OFF, the end of the last track stops playback, clears the current item and shows
    // the no_track text.
    idle(3000);
    assertEquals(PlaybackState.Stopped, service.getState());
    assertEquals(null, service.getCurrentItem());
    assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    List<String> sent = broadcasts();
    assertEquals(List.of("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED No track"), sent.subList(sent.size() - 2, sent.size()));

    service.setRepeatMode(RepeatMode.ALL_TRACKS);
    assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
    // Track 2 ends at 3000 ms and ALL_TRACKS wraps to track 0, which prepares in 500 ms, so it is
    // playing at 3500.
    send(service.getPlayAction(), 2);
    idle(3500);
    assertSame(playlist.getItem(0), service.getCurrentItem());
    assertTrue(service.isPlaying());

    service.setRepeatMode(RepeatMode.ONE_TRACK);
    // 1500 ms passes track 0's 1000 ms end, and ONE_TRACK replays it instead of moving to track 1.
    idle(1500);
    assertSame(playlist.getItem(0), service.getCurrentItem());
    assertTrue(service.isPlaying());
  }

  @Test
  public void aTrackThatFailsIsReportedAndStops() {
    // A single LIVE_STREAM track whose media info fails during playback.
    Playlist playlist = new PlaylistExpander(app).setName("streams").setTracks(new String[] {STREAM_URL},
        new String[] {"Radio"}, new String[] {""}, new String[] {"LIVE_STREAM"}).build();
    service.setPlaylist(playlist);
    controller.withIntent(new Intent(service.getPlayAction()).putExtra("com.teldelor.devro.rami01.extra.TRACK_INDEX", 0))
        .startCommand(0, 1);
    // The LIVE_STREAM type makes the service report streaming.
    assertTrue(service.isStreaming());
    broadcasts();
    idle(10);
    assertEquals(PlaybackState.Stopped, service.getState());
    // The failure stops playback and is reported with the track title in the error message.
    assertEquals(List.of("STATE_CHANGED Stopped", "ERROR Unable to play Radio."), broadcasts());
  }
}
