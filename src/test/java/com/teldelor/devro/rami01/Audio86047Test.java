/*
 * Drives the Audio86047 screen through Robolectric against real AudioService and AudioCacheService
 * instances. setUp fakes media durations and asset tags, creates both services and registers their
 * binders as bind targets, and open builds the activity. Every interaction helper then calls
 * settle, which idles the main looper and hands each service start the screen made to the matching
 * controller, recording it in started so tests can look intents up with startedTo. Tests assert on
 * views, dialogs, toasts, shared preferences and the services' own state, so every helper needs
 * open to have set screen first.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio86047 as Robolectric runs it, bound to the real AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class Audio86047Test {
  /**
   * Prefix of the action, extra and preference-file names the screen uses.
   */
  private static final String PKG = "com.teldelor.devro.rami01";
  /**
   * Asset folder of the screen's tones; it is also the playlist name the helpers build with and
   * the folder expected in the ringtone intent.
   */
  private static final String FOLDER = "Audio86047/playlist_514678_532887_86047";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Every service-start intent settle has seen, in order; tests clear it before an action so that
   * startedTo only finds what that action started.
   */
  private final List<Intent> started = new ArrayList<>();
  private ServiceController<AudioService> audio;
  private ServiceController<AudioCacheService> cache;
  /**
   * Installed as the AsyncTask executor, it holds background tasks until runAll is called, so a
   * test can see the progress dialog before the task's result arrives.
   */
  private final PausedExecutorService background = new PausedExecutorService();
  private ActivityController<Audio86047> controller;
  private Audio86047 screen;

  /** The device's part: tones that play for 3 s, the second one tagged, both services bindable. */
  @Before
  public void setUp() throws Exception {
    // Turns an asset's file descriptor into a key built from its start offset, so the metadata
    // registered below matches the data source the player and retriever see when the screen opens
    // that asset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    // Every data source reports 3000 ms, which is why the total time reads 0:03 and why 4 s of
    // idling outlasts the last track.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    // The descriptor is opened only to read the second chime's start offset; try-with-resources
    // closes it again.
    try (AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + "/second_chime.wav")) {
      // Artist and year are keyed the same way as the transform above, so only a lookup of this
      // exact asset sees them; the album stays untagged.
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + afd.getStartOffset()),
          MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + afd.getStartOffset()),
          MediaMetadataRetriever.METADATA_KEY_YEAR, "2009");
    }
    // Storage starts mounted so the sound-setting paths do not refuse by default; one test removes
    // it and mounts it again.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Set before any activity or service exists so every AsyncTask they start lands in background.
    ShadowPausedAsyncTask.overrideExecutor(background);
    // create runs onCreate only; start commands arrive later through settle.
    audio = Robolectric.buildService(AudioService.class).create();
    cache = Robolectric.buildService(AudioCacheService.class).create();
    // The audio service is bound through its START action intent, the cache service through a bare
    // intent; bind fills in the component.
    bind(audio.get(), new Intent(PKG + ".audio.action.START"));
    bind(cache.get(), new Intent());
  }

  private void bind(Service service, Intent intent) {
    intent.setComponent(new ComponentName(app, service.getClass()));
    // Registers the binder from onBind for this intent, so the screen's bindService connects to
    // the very instances the tests inspect through audio.get() and cache.get().
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
  }

  private void open() {
    controller = Robolectric.buildActivity(Audio86047.class).setup();
    screen = controller.get();
    // Lets the starts made during create, start and resume reach the services before any
    // assertion.
    settle();
  }

  /** Notes every started intent in started and runs those for the two services. */
  private void settle() {
    // Idles first so work the screen posted gets to issue its starts.
    shadowOf(Looper.getMainLooper()).idle();
    // Drains the started-service queue: each start is run and the looper idled, so starts that run
    // causes are picked up in the same loop; intents to other services are recorded but not run.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      String name = intent.getComponent().getClassName();
      started.add(intent);
      if (name.equals(AudioService.class.getName())) audio.withIntent(intent).startCommand(0, 0);
      else if (name.equals(AudioCacheService.class.getName())) cache.withIntent(intent).startCommand(0, 0);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private void click(int id) {
    screen.findViewById(id).performClick();
    settle();
  }

  /**
   * The menu item id carries the list row and the group id picks the handler; for example group 6
   * with row 1 asks for the second row's track info. Returns what onContextItemSelected returned.
   */
  private boolean context(int group, int row) {
    RoboMenuItem item = new RoboMenuItem(row);
    item.setGroupId(group);
    boolean handled = screen.onContextItemSelected(item);
    settle();
    return handled;
  }

  private void menu(int id) {
    // Goes through the activity's options-menu handling, as a tap on the action bar would.
    shadowOf(screen).clickMenuItem(id);
    settle();
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private boolean shown(int id) {
    return screen.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /**
   * Returns the first recorded intent for that service, or null if none was started.
   */
  private Intent startedTo(Class<?> service) {
    for (Intent intent : started)
      if (intent.getComponent().getClassName().equals(service.getName())) return intent;
    return null;
  }

  /**
   * A one-track playlist titled "Radio" with an empty description; type is given by name, such as
   * "URL" or "LIVE_STREAM".
   */
  private Playlist playlist(String name, String type, String file) {
    return new PlaylistExpander(app).setName(name).setTracks(new String[] {file}, new String[] {"Radio"},
        new String[] {""}, new String[] {type}).build();
  }

  /** Lets the screen's track-info task run and come back on the main thread. */
  private Dialog trackInfoDialog() {
    // Running the held task posts its result to the main looper, and idling delivers it; if the
    // progress dialog was cancelled, the latest dialog stays that cancelled dialog.
    background.runAll();
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowDialog.getLatestDialog();
  }

  private static String text(Dialog dialog, int id) {
    View view = dialog.findViewById(id);
    // A hidden field yields null rather than its text, so assertNull checks that the field is not
    // shown.
    return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
  }

  private int icon(int id) {
    // The resource id the drawable was inflated from, compared against R.drawable constants.
    return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  // Job 1: the screen opens on its playlist, and a new service session starts its first track.
  @Test
  public void opensWithItsTracksAndControls() {
    open();
    ListView list = screen.getListView();
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Second chime", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
    assertEquals("A 587 Hz test tone.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());
    assertEquals("Audio Playlists", screen.getSupportActionBar().getTitle().toString());
    assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    assertEquals("First chime", text(R.id.track_title));
    assertEquals("0:03", text(R.id.time_total));
    // Right after opening, pause is shown instead of play and all the step and stop controls are
    // visible.
    assertTrue(shown(R.id.pause) && !shown(R.id.play) && shown(R.id.prev) && shown(R.id.next) && shown(R.id.stop));
    assertEquals(PlaybackState.Playing, audio.get().getState());
  }

  // Job 2: the controls drive the service, and the seek bar, times, title and buttons follow it.
  @Test
  public void playsPausesSeeksAndStepsThroughTheService() {
    open();
    // One second of looper time advances the fake player and the screen's progress updates, so the
    // current time reads 0:01.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("0:01", text(R.id.time_current));
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    // fromUser true stands for a drag to 2000 ms; settle delivers the seek to the service.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
    settle();
    assertEquals(2000, audio.get().getPosition());
    assertEquals(2000, seekBar.getProgress());
    assertEquals("0:02", text(R.id.time_current));

    click(R.id.pause);
    assertEquals(PlaybackState.Paused, audio.get().getState());
    assertTrue(shown(R.id.play) && !shown(R.id.pause));
    // While paused the current time blinks: hidden after 500 ms, shown again after another 500 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(shown(R.id.time_current));

    click(R.id.play);
    assertEquals(PlaybackState.Playing, audio.get().getState());
    // At least 2000 because playback resumes from the paused position and may have moved on.
    assertTrue(audio.get().getPosition() >= 2000);
    click(R.id.next);
    assertEquals("Second chime", text(R.id.track_title));
    click(R.id.prev);
    assertEquals("First chime", text(R.id.track_title));
    // Picks the third row through the list's click listener.
    shadowOf(screen.getListView()).performItemClick(2);
    settle();
    assertEquals("Third chime", audio.get().getCurrentItem().getTitle());
    assertEquals("Third chime", text(R.id.track_title));

    click(R.id.stop);
    assertEquals(PlaybackState.Stopped, audio.get().getState());
    // Stopping sets the seek bar and the current time back to zero.
    assertEquals(0, seekBar.getProgress());
    assertEquals("0:00", text(R.id.time_current));
    assertTrue(shown(R.id.play) && !shown(R.id.pause));
  }

  // Job 3: the indicators and the submenus set the modes on both playlists, store them and change the icons.
  @Test
  public void shuffleAndRepeatByIndicatorAndSubmenu() {
    open();
    // Each tap moves a mode one step: shuffle goes on, and repeat goes from off to one track to
    // all tracks, as the icons show.
    click(R.id.indicator_shuffle_box);
    assertEquals(PlayOrder.SHUFFLE, audio.get().getPlayOrder());
    assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    click(R.id.indicator_repeat_box);
    assertEquals(RepeatMode.ONE_TRACK, audio.get().getRepeatMode());
    assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
    click(R.id.indicator_repeat_box);
    assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));

    // The submenus set a mode directly rather than stepping it.
    menu(R.id.shuffle_mode_off);
    menu(R.id.repeat_mode_off);
    assertEquals(PlayOrder.SEQUENTIAL, screen.playlist.getPlayOrder());
    assertEquals(RepeatMode.OFF, audio.get().getRepeatMode());
    assertEquals(R.drawable.ic_indicator_repeat_off, icon(R.id.indicator_repeat));
    // The stored values are the enum names, in the preference file named after the activity.
    assertEquals("SEQUENTIAL", app.getSharedPreferences(PKG + ".AudioActivity", 0).getString("PLAYLIST_MODE", null));
    assertEquals("OFF", app.getSharedPreferences(PKG + ".AudioActivity", 0).getString("REPEAT_MODE", null));
  }

  // Job 4: track info shows the progress dialog, then the item's title, tags and description.
  @Test
  public void showsTrackInfoReadFromTheAsset() {
    open();
    // The handler reports the item as handled and shows a progress dialog before the background
    // task has run.
    assertTrue(context(6, 1));
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    Dialog dialog = trackInfoDialog();
    assertTrue(dialog.isShowing() && screen.showingTrackInfo);
    assertEquals("Second chime", text(dialog, R.id.title_text));
    assertEquals("Tone Maker", text(dialog, R.id.artist_text));
    // Null because the album was never tagged, so the field is hidden.
    assertNull(text(dialog, R.id.album_text));
    assertEquals("2009", text(dialog, R.id.year_text));
    assertNull(text(dialog, R.id.shoutcast_text));
    assertEquals("A 494 Hz test tone.", text(dialog, R.id.description_text));
    // Cancelling the info dialog clears showingTrackInfo once the looper runs.
    dialog.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
  }

  // Cancelling the progress dialog drops the lookup; an asset that cannot be opened still gets
  // the dialog, with the item's own title and description only.
  @Test
  public void trackInfoCancelledOrUnreadable() {
    open();
    context(6, 1);
    // The progress dialog is cancelled before the task runs; after runAll the latest dialog is
    // still that cancelled one, so no info dialog shows.
    ShadowDialog.getLatestDialog().cancel();
    Dialog dialog = trackInfoDialog();
    assertFalse(dialog.isShowing() || screen.showingTrackInfo);
    // A one-row asset playlist whose file is not in the folder, so opening it fails.
    screen.playlist = new PlaylistExpander(app).setName(FOLDER).setTracks(new String[] {"missing.wav"},
        new String[] {"Lost"}, new String[] {"Not shipped."}, new String[] {"ASSET"}).build();
    context(6, 0);
    dialog = trackInfoDialog();
    assertTrue(dialog.isShowing() && screen.showingTrackInfo);
    assertEquals("Lost", text(dialog, R.id.title_text));
    assertNull(text(dialog, R.id.artist_text));
    assertEquals("Not shipped.", text(dialog, R.id.description_text));
  }

  // A live stream's track info is its server's status: the song under the title, the status
  // lines in the stream field, no tags.
  @Test
  public void showsALiveStreamsStatus() throws Exception {
    // Port 0 lets the system pick a free port on the loopback address.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
    // Serves the status page at /7.html on the stream's host and port; the body is one
    // comma-separated line whose last field is the song name.
    server.createContext("/7.html", exchange -> {
      byte[] body = "<html><body>3,1,7,50,3,128,Evening News</body></html>".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      open();
      screen.playlist = playlist(FOLDER, "LIVE_STREAM", "http://localhost:" + server.getAddress().getPort() + "/;stream.mp3");
      context(6, 0);
      Dialog dialog = trackInfoDialog();
      // The screen joins the title and the song with the platform line separator, leaving a blank
      // line between them.
      String line = System.getProperty("line.separator");
      assertEquals("Radio" + line + line + "Evening News", text(dialog, R.id.title_text));
      assertTrue(text(dialog, R.id.shoutcast_text).startsWith("Stream online" + line));
      assertNull(text(dialog, R.id.artist_text));
    } finally {
      server.stop(0);
    }
  }

  // Job 5: a row and the action bar share the "listening to" text.
  @Test
  public void sharesARowAndWhatThePlayerPlays() {
    open();
    // Group 4 shares a row; row 2 is the third chime, sent as an ACTION_SEND activity.
    context(4, 2);
    Intent share = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Listening to Third chime", share.getStringExtra(Intent.EXTRA_TEXT));
    // The action bar's share uses the track the player has, the first chime, not a chosen row.
    menu(R.id.share);
    assertEquals("Listening to First chime", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
  }

  // Job 6: ringtone, notification and alarm hand the item, its folder and the type to SetRingtoneService.
  @Test
  public void setsARowAsRingtoneNotificationOrAlarm() {
    open();
    // Groups 1, 2 and 3 are ringtone, notification and alarm; the expected types 1, 2 and 4 are
    // the values of RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
    int[] groups = {1, 2, 3};
    int[] types = {1, 2, 4};
    for (int i = 0; i < 3; i++) {
      // Cleared each round so startedTo finds this round's intent.
      started.clear();
      context(groups[i], 1);
      Intent intent = startedTo(SetRingtoneService.class);
      assertEquals("Second chime", ((AudioItem) intent.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getTitle());
      assertEquals(FOLDER, intent.getStringExtra(SetRingtoneService.AUDIO_FOLDER));
      assertEquals(types[i], intent.getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
    }
  }

  // Job 7: stop, About and Up from the options menu.
  @Test
  public void optionsMenuStopsShowsAboutAndGoesUp() {
    open();
    menu(R.id.stop);
    assertEquals(PlaybackState.Stopped, audio.get().getState());
    menu(R.id.about);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // The About dialog's version field must contain the expected version string.
    assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_version)).getText().toString().contains("4.6.1"));
    menu(android.R.id.home);
    // Up finishes the activity.
    assertTrue(screen.isFinishing());
  }

  // Job 7: go to current track selects the playing row; once the list has played out it says so.
  @Test
  public void goToCurrentTrackSelectsThePlayingRow() {
    open();
    ListView list = screen.getListView();
    // Plays the third row through the list with its view, as a tap would.
    list.performItemClick(list.getChildAt(2), 2, 2);
    settle();
    ShadowToast.reset();
    menu(R.id.goto_current_track);
    assertEquals(2, list.getSelectedItemPosition());
    assertEquals(0, ShadowToast.shownToastCount());
    // Four seconds outlast the last track's 3 s; with repeat off nothing plays afterwards, so the
    // screen reports no current track.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    menu(R.id.goto_current_track);
    assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
  }

  // Job 8: a rotation keeps the track-info dialog and does not restart playback.
  @Test
  public void rotationKeepsTheTrackInfoAndThePlayback() {
    open();
    click(R.id.pause);
    context(6, 1);
    trackInfoDialog();
    // recreate destroys the activity and builds a new one, so screen must be fetched again; the
    // old instance is finished.
    controller.recreate();
    screen = controller.get();
    settle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Second chime", text(dialog, R.id.title_text));
    assertEquals("Tone Maker", text(dialog, R.id.artist_text));
    // The service stays paused on the first chime; the rebuilt screen shows that title and does
    // not start playback again.
    assertEquals(PlaybackState.Paused, audio.get().getState());
    assertEquals("First chime", text(R.id.track_title));
  }

  // Job 9: the context handlers play, reset, pause, restart and stop a row, and download it through the
  // bound cache service or, unbound, its DOWNLOAD intent.
  @Test
  public void contextHandlersActOnTheRow() {
    open();
    // Group 14 plays the second row; after a second of playback, group 18 brings the position back
    // to 0, 16 pauses, 15 resumes and 17 stops.
    context(14, 1);
    assertEquals("Second chime", audio.get().getCurrentItem().getTitle());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    context(18, 1);
    assertEquals(0, audio.get().getPosition());
    context(16, 1);
    assertEquals(PlaybackState.Paused, audio.get().getState());
    context(15, 1);
    assertEquals(PlaybackState.Playing, audio.get().getState());
    context(17, 1);
    assertEquals(PlaybackState.Stopped, audio.get().getState());

    String url = "https://audio.example.com/tone.wav";
    // A remote URL item, so the download handlers have something to fetch.
    screen.playlist = playlist(FOLDER, "URL", url);
    started.clear();
    // With the cache service bound, group 12 queues the URL in it directly, so no intent goes to
    // AudioCacheService, and the FileDownloader start carries autoplay false.
    context(12, 0);
    assertNull(startedTo(AudioCacheService.class));
    assertEquals(CacheState.QUEUED, cache.get().getState(url));
    assertFalse(startedTo(FileDownloader.class).getBooleanExtra(PKG + ".extra.AUTOPLAY", true));
    started.clear();
    // Without the bound reference the screen falls back to intents: group 11 sends a DOWNLOAD
    // action and a download start with autoplay true.
    screen.audioCacheService = null;
    context(11, 0);
    assertEquals(PKG + ".AudioCache.action.DOWNLOAD", startedTo(AudioCacheService.class).getAction());
    assertEquals(url, startedTo(FileDownloader.class).getStringExtra(PKG + ".extra.FROM_URI"));
    assertTrue(startedTo(FileDownloader.class).getBooleanExtra(PKG + ".extra.AUTOPLAY", false));
  }

  // Previous and next move only the local selection while the service plays another list.
  @Test
  public void stepsLocallyWhileTheServicePlaysAnotherList() {
    open();
    // The service now plays a different list, so stepping moves only the screen's own index.
    audio.get().setPlaylist(playlist("other", "URL", "https://audio.example.com/tone.wav"));
    click(R.id.next);
    assertEquals(1, screen.playlist.getCurrentIndex());
    assertEquals("First chime", audio.get().getCurrentItem().getTitle());
  }

  // Without a playlist, stepping, setting a sound and sharing say so instead of acting.
  @Test
  public void reportsAMissingPlaylist() {
    open();
    // With no playlist, groups 1 (ringtone) and 4 (share) and the previous button each show the
    // same toast.
    screen.playlist = null;
    for (int group : new int[] {1, 4}) {
      ShadowToast.reset();
      context(group, 0);
      assertEquals("No playlist.", ShadowToast.getTextOfLatestToast());
    }
    ShadowToast.reset();
    click(R.id.prev);
    assertEquals("No playlist.", ShadowToast.getTextOfLatestToast());
    assertNull(startedTo(SetRingtoneService.class));
  }

  // The sound settings refuse a bad row, missing storage, a ringtone without telephony and a live stream.
  @Test
  public void refusesSoundsTheScreenCannotSet() {
    open();
    // Row 7 is outside the three-row list, for both the ringtone and the share handlers.
    context(1, 7);
    assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
    context(4, 7);
    assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
    // Removed storage refuses the alarm (group 3); storage is mounted again before the next check.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    context(3, 0);
    assertEquals("No external storage: cannot set the alarm sound.", ShadowToast.getTextOfLatestToast());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The phone type is set on the screen's own TelephonyManager, so the ringtone handler sees no
    // telephony.
    shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    context(1, 0);
    assertEquals("This device has no telephony: cannot set a ringtone.", ShadowToast.getTextOfLatestToast());
    screen.playlist = playlist(FOLDER, "LIVE_STREAM", "https://radio.example.com/live");
    context(2, 0);
    assertEquals("A live stream cannot be set as notification sound.", ShadowToast.getTextOfLatestToast());
    assertNull(startedTo(SetRingtoneService.class));
    // A URL item is accepted for notifications, so only the live stream was refused.
    screen.playlist = playlist(FOLDER, "URL", "https://audio.example.com/tone.wav");
    context(2, 0);
    assertNotNull(startedTo(SetRingtoneService.class));
  }

  // Stored modes win: the list is built and played with them and the indicators show them.
  @Test
  public void storedModesWin() {
    // Committed synchronously before open, so the screen reads these modes while it builds and
    // plays the list.
    app.getSharedPreferences(PKG + ".AudioActivity", 0).edit()
        .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
    open();
    assertEquals(PlayOrder.SHUFFLE, audio.get().getPlayOrder());
    assertEquals(RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());
    assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
  }
}
