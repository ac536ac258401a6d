/*
 * Exercises Audio86051 under Robolectric with every service it starts actually run. A map fills
 * lazily with one ServiceController per service class; setUp registers AudioService and
 * AudioCacheService as bind targets and gives each tone a duration of 1 to 4 seconds. settle keeps
 * idling and dispatching started intents until the queue stays empty. run logs each dispatch as
 * "Class:ACTION", and managerRuns filters out what Audio86051_PlaylistManager received, which is
 * how the tests tell a load of the saved playlist from a fresh expansion. Tests then check rows,
 * views, dialogs, files, preferences and the player's state.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Screen Audio86051 as Robolectric runs it, with the real services bound and started. */
@RunWith(RobolectricTestRunner.class)
public class Audio86051Test {
  /**
   * Asset folder of this screen's tones, also used as the folder of the one-track playlists built
   * by one.
   */
  private static final String FOLDER = "Audio86051/playlist_514678_532887_86051";
  /**
   * Row titles in the order the expanded playlist lists them.
   */
  private static final String[] TITLES = {"Opening tone", "Closing tone", "Extra tone one", "Extra tone two"};

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One controller per service class, created on first use, so binds, starts and assertions all
   * reach the same instance.
   */
  private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
  /** The intents run so far, in order, as "Service:ACTION" with the action's last part. */
  private final List<String> started = new ArrayList<>();
  private ActivityController<Audio86051> controller;
  private Audio86051 screen;

  /** The tones decode as 1 to 4 seconds; both services can be bound. */
  @Before
  public void setUp() throws Exception {
    // The same offset-based key as in the playlist assets, so each MediaInfo below matches the
    // data source the player opens for that asset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    String[] files = {"opening_tone.wav", "closing_tone.wav", "extra_tone_one.wav", "extra_tone_two.wav"};
    // Durations grow with the index: opening 1000 ms, closing 2000 ms, extra one 3000 ms and extra
    // two 4000 ms.
    for (int i = 0; i < files.length; i++) {
      try (AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + "/" + files[i])) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + afd.getStartOffset()),
            new ShadowMediaPlayer.MediaInfo((i + 1) * 1000, 0));
      }
    }
    // The audio service is bound through its START action, the cache service through an explicit
    // component only.
    for (Intent bind : List.of(new Intent("com.teldelor.devro.rami01.audio.action.START", null, app, AudioService.class),
        new Intent(app, AudioCacheService.class))) {
      // Creating the service here ensures the binder handed out and the later starts belong to one
      // instance.
      Service service = service(Class.forName(bind.getComponent().getClassName()).asSubclass(Service.class));
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }
  }

  private Service service(Class<? extends Service> type) {
    return services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).get();
  }

  /** Starts the screen and hands every intent it starts to its service, as a device would. */
  private void open() throws Exception {
    controller = Robolectric.buildActivity(Audio86051.class).setup();
    screen = controller.get();
    settle();
  }

  private void run(Intent intent) throws Exception {
    // valueOf turns a missing action into "null", which is why a start with no action is logged as
    // "SetRingtoneService:null".
    String action = String.valueOf(intent.getAction());
    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    // Keeps only the part after the last dot, so "com.teldelor.devro.rami01.audio.action.START" is
    // logged as "AudioService:START".
    started.add(type.getSimpleName() + ":" + action.substring(action.lastIndexOf('.') + 1));
    Service service = service(type);
    // An IntentService's onHandleIntent is called directly through reflection, so its work is done
    // before run returns; other services get onStartCommand with flags 0 and startId 1.
    if (service instanceof IntentService) {
      Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
      handle.setAccessible(true);
      handle.invoke(service, intent);
    } else {
      services.get(type).withIntent(intent).startCommand(0, 1);
    }
  }

  private void settle() throws Exception {
    // Stops only after three idle passes in a row with no pending start; any start resets the
    // count, so work that a handled intent posts, including further starts, is still dispatched.
    for (int quiet = 0; quiet < 3; ) {
      idle();
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        quiet++;
      } else {
        quiet = 0;
        run(intent);
      }
    }
  }

  private List<String> managerRuns() {
    List<String> runs = new ArrayList<>();
    for (String run : started) {
      // 27 is the length of "Audio86051_PlaylistManager:", so only the action part is kept, such
      // as "LOAD" or "EXPAND".
      if (run.startsWith("Audio86051_PlaylistManager:")) runs.add(run.substring(27));
    }
    return runs;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private List<String> rows() {
    List<String> rows = new ArrayList<>();
    ListView list = screen.getListView();
    for (int i = 0; i < list.getCount(); i++) {
      // Titles come from the adapter's items rather than from views, so rows that are not laid out
      // still count.
      rows.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
    }
    return rows;
  }

  private AudioService player() {
    return (AudioService) service(AudioService.class);
  }

  private String playing() {
    // State and title in one string, such as "Playing Opening tone".
    return player().getState() + " " + player().getCurrentItem().getTitle();
  }

  private void click(int id) throws Exception {
    screen.findViewById(id).performClick();
    settle();
  }

  private void menu(int id) throws Exception {
    shadowOf(screen).clickMenuItem(id);
    settle();
  }

  /**
   * Does not settle, so a test can look at the dialog or the queued start before any service runs.
   */
  private void select(int group, int row) {
    RoboMenuItem item = new RoboMenuItem(row);
    item.setGroupId(group);
    screen.onContextItemSelected(item);
  }

  private void context(int group, int row) throws Exception {
    select(group, row);
    settle();
  }

  private View refreshSpinner() throws Exception {
    // refreshItem is private, so it is read by reflection; its action view is non-null only while
    // the refresh spinner shows.
    Field refresh = Audio86051.class.getDeclaredField("refreshItem");
    refresh.setAccessible(true);
    return ((com.actionbarsherlock.view.MenuItem) refresh.get(screen)).getActionView();
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private int visibility(int id) {
    return screen.findViewById(id).getVisibility();
  }

  private int icon(int id) {
    return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  /** A playlist of one track in this screen's asset folder, under another id. */
  private static Playlist one(AudioItemType type, String uri, String title) {
    // The item's URI doubles as the playlist id; advance is automatic, order sequential and repeat
    // off.
    return new Playlist(uri, FOLDER, List.of(new AudioItem(type, uri, title, "", null, null, null)),
        AdvanceMode.AUTOMATIC, PlayOrder.SEQUENTIAL, RepeatMode.OFF, null);
  }

  /** Jobs 1 and 8: with no saved playlist the manager expands the .m3u entry and saves the result. */
  @Test
  public void opensWithExpandedPlaylistAndSavesIt() throws Exception {
    open();
    assertEquals(List.of(TITLES), rows());
    // With no saved file, the manager is asked to LOAD and then to EXPAND, and the expanded list
    // is written to the app's files.
    assertEquals(List.of("LOAD", "EXPAND"), managerRuns());
    assertTrue(app.getFileStreamPath("Audio86051_playlist.json").exists());
    assertEquals("Audio Playlists", screen.getTitle().toString());
    assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    assertEquals(View.VISIBLE, visibility(R.id.seekbar));
    assertEquals(View.VISIBLE, visibility(R.id.next));
    // a new service session plays the first track
    assertEquals("Playing Opening tone", playing());
    assertEquals(View.VISIBLE, visibility(R.id.pause));
  }

  /** Job 8: a fresh saved playlist is loaded as it is; one older than a day is expanded again. */
  @Test
  public void loadsFreshSavedPlaylistAndExpandsStaleOne() throws Exception {
    open();
    // Destroying and settling lets the first session finish, so the second open finds the saved
    // file.
    controller.pause().stop().destroy();
    settle();
    started.clear();
    open();
    assertEquals(List.of(TITLES), rows());
    // A fresh file is loaded as it stands, with no EXPAND run.
    assertEquals("LOAD", managerRuns().get(0));
    assertFalse(managerRuns().contains("EXPAND"));
    controller.pause().stop().destroy();
    settle();
    File saved = app.getFileStreamPath("Audio86051_playlist.json");
    JSONObject data = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    // The saved timestamp is moved two days back (2 × 86400000 ms), past the one-day limit, so the
    // next open expands again.
    data.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
    Files.write(saved.toPath(), data.toString().getBytes("UTF-8"));
    started.clear();
    open();
    assertEquals(List.of("LOAD", "EXPAND"), managerRuns());
    assertEquals(List.of(TITLES), rows());
  }

  /** Job 8: after a rotation the list is loaded again from the saved file, and nothing autoplays. */
  @Test
  public void rotationRestoresPlaylistAndPlayback() throws Exception {
    open();
    // Pausing first shows that the rebuilt screen leaves the player paused rather than sending
    // PLAY.
    click(R.id.pause);
    started.clear();
    controller.recreate();
    screen = controller.get();
    settle();
    assertEquals(List.of(TITLES), rows());
    assertTrue(managerRuns().contains("LOAD"));
    assertFalse(managerRuns().contains("EXPAND"));
    assertFalse(started.contains("AudioService:PLAY"));
    assertEquals("Paused Opening tone", playing());
    assertEquals(View.VISIBLE, visibility(R.id.play));
  }

  /** Job 2: rows and buttons drive the service; its broadcasts move the seek bar and time labels. */
  @Test
  public void playsPausesSkipsSeeksAndStops() throws Exception {
    open();
    // Row 1 is the closing tone, 2000 ms long, which sets the seek bar's maximum and the 0:02
    // total.
    screen.getListView().performItemClick(null, 1, 1);
    settle();
    assertEquals("Playing Closing tone", playing());
    SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
    assertEquals(2000, bar.getMax());
    assertEquals("0:02", text(R.id.time_total));
    idleFor(1000);
    assertEquals("0:01", text(R.id.time_current));

    click(R.id.pause);
    assertEquals("Paused Closing tone", playing());
    assertEquals(View.VISIBLE, visibility(R.id.play));
    // While paused, the current time is hidden after 500 ms and shown again after another 500 ms.
    idleFor(500);
    assertEquals(View.INVISIBLE, visibility(R.id.time_current));
    idleFor(500);
    assertEquals(View.VISIBLE, visibility(R.id.time_current));

    click(R.id.next);
    assertEquals("Playing Extra tone one", playing());
    click(R.id.prev);
    assertEquals("Playing Closing tone", playing());
    // Seeking to 1500 ms shows 0:01 because whole seconds are displayed.
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
    idle();
    assertEquals(1500, player().getPosition());
    assertEquals("0:01", text(R.id.time_current));

    click(R.id.stop);
    assertEquals(PlaybackState.Stopped, player().getState());
    assertEquals("0:00", text(R.id.time_current));
    assertEquals(View.VISIBLE, visibility(R.id.play));
    // After stop, play starts the same track again.
    click(R.id.play);
    assertEquals("Playing Closing tone", playing());
  }

  /** Job 2: opened again while its list plays, the screen leaves the track playing. */
  @Test
  public void reopenedWhileItPlaysTheTrackGoesOn() throws Exception {
    open();
    screen.getListView().performItemClick(null, 1, 1);
    settle();
    controller.pause().stop().destroy();
    // The service connects only after the playlist is in place.
    shadowOf(app).declareActionUnbindable("com.teldelor.devro.rami01.audio.action.START");
    open();
    List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
    // The second-to-last recorded connection is taken as the screen's audio connection and given
    // the same player's binder.
    bound.get(bound.size() - 2).onServiceConnected(null, player().onBind(null));
    settle();
    assertEquals("Playing Closing tone", playing());
  }

  /** Job 2: while the service plays another list, previous and next only move this list's selection. */
  @Test
  public void prevAndNextMoveLocalSelectionWhenServicePlaysAnotherList() throws Exception {
    open();
    click(R.id.stop);
    // The player is stopped and handed another list, so the screen's steps stay local and no NEXT
    // is sent.
    player().setPlaylist(one(AudioItemType.URL, "http://audio.example.com/a.mp3", "Remote"));
    click(R.id.next);
    assertEquals(1, screen.playlist.getCurrentIndex());
    click(R.id.prev);
    // Two steps back from index 1 end at index 0.
    click(R.id.prev);
    assertEquals(0, screen.playlist.getCurrentIndex());
    assertFalse(started.contains("AudioService:NEXT"));
  }

  /** Job 3: indicator taps and the submenus set the modes, store them and change the icons. */
  @Test
  public void shuffleAndRepeatFromIndicatorsAndMenus() throws Exception {
    open();
    SharedPreferences prefs = app.getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", 0);
    click(R.id.indicator_shuffle_box);
    assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    assertEquals(PlayOrder.SHUFFLE, player().getPlayOrder());
    assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    menu(R.id.shuffle_mode_off);
    assertEquals(PlayOrder.SEQUENTIAL, screen.playlist.getPlayOrder());
    assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));

    // Three taps step repeat through one track, all tracks and back to off, and the last tap
    // stores "OFF".
    int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
    for (int i = 0; i < 3; i++) {
      click(R.id.indicator_repeat_box);
      assertEquals(icons[i], icon(R.id.indicator_repeat));
    }
    assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    menu(R.id.repeat_mode_all);
    assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
    assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
  }

  /** Job 4: the progress dialog, then the info dialog from the asset with empty fields hidden; cancel. */
  @Test
  public void trackInfoFromAssetAndCancel() throws Exception {
    // The executor is paused only in this test, so the track-info task waits until runAll.
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    open();
    select(6, 1);
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    background.runAll();
    idle();
    Dialog info = ShadowDialog.getLatestDialog();
    assertTrue(info.isShowing());
    assertEquals("Closing tone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    assertEquals("A 349 Hz test tone.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
    assertTrue(screen.showingTrackInfo);
    ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(screen.showingTrackInfo);

    select(6, 0);
    Dialog progress = ShadowDialog.getLatestDialog();
    // Cancelling the progress dialog drops the task and the item; running the held task afterwards
    // shows nothing new, so the latest dialog is still the cancelled one.
    progress.cancel();
    idle();
    assertNull(screen.loadTask);
    assertNull(screen.trackInfoItem);
    background.runAll();
    idle();
    assertSame(progress, ShadowDialog.getLatestDialog());
  }

  /** Job 4: a rotation while an asset's info loads, before the playlist is loaded again, goes on. */
  @Test
  public void trackInfoGoesOnAfterRotationWhileThePlaylistLoads() throws Exception {
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    open();
    select(6, 1);
    controller.recreate();
    screen = controller.get();
    // Without settle the rebuilt screen has no playlist yet, yet the info lookup must still finish
    // with the second row's description.
    assertNull(screen.playlist);
    // Android restores the progress dialog at this point; Robolectric's activity keeps no managed dialogs.
    screen.showDialog(3);
    background.runAll();
    idle();
    Dialog info = ShadowDialog.getLatestDialog();
    assertEquals("A 349 Hz test tone.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
  }

  /** Job 4: a live stream's dialog shows the status its server's page gives. */
  @Test
  public void trackInfoForLiveStreamFromServerStatus() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
    server.createContext("/7.html", exchange -> {
      byte[] page = "<html><body>3,1,9,50,2,128,Tone song</body></html>".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, page.length);
      // The body is written and the exchange closed, which ends the response.
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    try {
      PausedExecutorService background = new PausedExecutorService();
      ShadowPausedAsyncTask.overrideExecutor(background);
      open();
      String url = "http://localhost:" + server.getAddress().getPort() + "/;stream.mp3";
      screen.playlist = one(AudioItemType.LIVE_STREAM, url, "Radio");
      select(6, 0);
      assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
      background.runAll();
      idle();
      Dialog info = ShadowDialog.getLatestDialog();
      // The song from the status page follows the item's title after a blank line.
      assertEquals("Radio\n\nTone song", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
      String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
      assertTrue(status.startsWith(app.getString(R.string.metadata_status_online) + "\n"));
      // The status text ends with the bitrate line formatted with 128.
      assertTrue(status.endsWith(app.getString(R.string.metadata_bitrate, 128)));
      assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
    } finally {
      server.stop(0);
    }
  }

  /** Job 4: an asset that cannot be opened still shows the item's title, with no metadata. */
  @Test
  public void trackInfoForMissingAssetShowsItemOnly() throws Exception {
    open();
    screen.playlist = one(AudioItemType.ASSET, "gone.wav", "Gone");
    // Settling here lets the failed lookup finish, so the latest dialog is the info dialog with
    // the item's title and no description.
    context(6, 0);
    Dialog info = ShadowDialog.getLatestDialog();
    assertFalse(info instanceof ProgressDialog);
    assertEquals("Gone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    assertEquals(View.GONE, info.findViewById(R.id.description_text).getVisibility());
  }

  /** Job 5: the context menu and the action bar share the track as text. */
  @Test
  public void sharesTrackFromContextMenuAndActionBar() throws Exception {
    open();
    context(4, 1);
    Intent send = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals("Listening to Closing tone", send.getStringExtra(Intent.EXTRA_TEXT));
    menu(R.id.share);
    assertEquals("Listening to Opening tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
  }

  /** Job 6: the track goes to SetRingtoneService, which makes it the default of the chosen type. */
  @Test
  public void setsTrackAsRingtone() throws Exception {
    // Mounted storage lets SetRingtoneService copy the tone to the public ringtones directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    open();
    context(1, 0);
    assertTrue(started.contains("SetRingtoneService:null"));
    File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "opening_tone.wav");
    // More than 44 bytes, the size of a plain WAV header, so the copy holds audio data.
    assertTrue(copy.length() > 44);
  }

  /** Job 6: no storage, no telephony for a ringtone, a live stream and a bad row are refused. */
  @Test
  public void ringtoneRefusals() throws Exception {
    open();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    context(3, 0);
    assertEquals("No external storage: cannot set the alarm sound.", ShadowToast.getTextOfLatestToast());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    context(1, 0);
    assertEquals("This device has no telephony: cannot set a ringtone.", ShadowToast.getTextOfLatestToast());
    // Row 99 is outside the list, which gives the bad-row toast.
    context(2, 99);
    assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
    screen.playlist = one(AudioItemType.LIVE_STREAM, "http://radio.example.com/live", "Live");
    context(2, 0);
    assertEquals("A live stream cannot be set as notification sound.", ShadowToast.getTextOfLatestToast());
    // None of the refused requests reached SetRingtoneService.
    assertFalse(started.toString().contains("SetRingtoneService"));
  }

  /** Job 7: stop, refresh with its spinner until the manager answers, About and Up. */
  @Test
  public void optionsMenu() throws Exception {
    open();
    menu(R.id.stop);
    assertEquals(PlaybackState.Stopped, player().getState());

    started.clear();
    // No settle yet, so the spinner can be checked before the manager has run.
    shadowOf(screen).clickMenuItem(R.id.refresh);
    idle();
    assertNotNull(refreshSpinner());
    settle();
    // A refresh asks only for EXPAND, and the spinner goes once the manager has answered.
    assertEquals(List.of("EXPAND"), managerRuns());
    assertNull(refreshSpinner());

    menu(R.id.about);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    menu(android.R.id.home);
    assertTrue(screen.isFinishing());
  }

  /** Job 7: go to current track selects the playing row; once the list has played out it says so. */
  @Test
  public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
    open();
    // Row 2 is extra tone one, 3000 ms, followed by extra tone two, 4000 ms.
    screen.getListView().performItemClick(null, 2, 2);
    settle();
    ShadowToast.reset();
    menu(R.id.goto_current_track);
    assertEquals(2, screen.getListView().getSelectedItemPosition());
    assertEquals(0, ShadowToast.shownToastCount());
    // 8000 ms outlasts the 3000 + 4000 = 7000 ms left in the list, so nothing is playing
    // afterwards.
    idleFor(8000);
    menu(R.id.goto_current_track);
    assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
  }

  /** Job 9: context handlers 15-18 act on the service, 11, 12 and 19 on the cache or its intents. */
  @Test
  public void contextHandlersActOnServiceAndCache() throws Exception {
    open();
    context(15, 1);
    assertEquals("Playing Closing tone", playing());
    idleFor(1000);
    context(16, 1);
    assertEquals("Paused Closing tone", playing());
    context(18, 1);
    assertEquals(0, player().getPosition());
    context(17, 1);
    assertEquals(PlaybackState.Stopped, player().getState());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    String url = "http://audio.example.com/tone.mp3";
    screen.playlist = one(AudioItemType.URL, url, "Remote");
    // select without settle leaves the FileDownloader start queued so it can be read below.
    select(12, 0);
    assertEquals(CacheState.QUEUED, screen.audioCacheService.getState(url));
    Intent download = shadowOf(app).getNextStartedService();
    assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
    assertEquals(url, download.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI"));

    // before the cache service is bound, its intents go instead
    screen.audioCacheService = null;
    select(11, 0);
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD", intent.getAction());
    assertTrue(intent.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false));
    // Group 19 sends a DELETE action for the same URL.
    select(19, 0);
    intent = shadowOf(app).getNextStartedService();
    assertEquals("com.teldelor.devro.rami01.AudioCache.action.DELETE", intent.getAction());
    assertEquals(url, intent.getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI"));
  }

  /** A refresh that the manager cannot expand still takes the spinner away. */
  @Test
  public void expandErrorHidesSpinner() throws Exception {
    open();
    shadowOf(screen).clickMenuItem(R.id.refresh);
    idle();
    // Takes the queued EXPAND start off the queue so the manager never runs, then sends its error
    // broadcast by hand.
    shadowOf(app).getNextStartedService();
    app.sendBroadcast(new Intent(Audio86051_PlaylistManager.ACTION_ERROR).addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(Audio86051_PlaylistManager.EXTRA_STATUS, CacheError.ERROR_EXPANDING.name()));
    idle();
    assertNull(refreshSpinner());
  }

  /** While its manager is still expanding, the screen starts no load and shows the spinner. */
  @Test
  public void opensDuringExpansionWithSpinnerAndNoNewLoad() throws Exception {
    // The manager's status says it is expanding before the screen is built.
    app.getSharedPreferences(Audio86051_PlaylistManager.PREFS_FILENAME, 0).edit()
        .putString(Audio86051_PlaylistManager.PREFS_KEY_STATUS, CacheError.EXPANDING.name()).commit();
    controller = Robolectric.buildActivity(Audio86051.class).setup();
    screen = controller.get();
    // The spinner shows as soon as setup returns, and settling afterwards sends the manager
    // nothing.
    assertNotNull(refreshSpinner());
    settle();
    assertEquals(List.of(), managerRuns());
  }

  /** Back from the background, a playlist the manager saved meanwhile is loaded again. */
  @Test
  public void restartLoadsWhatTheManagerSaved() throws Exception {
    open();
    // Paused and stopped but not destroyed, so coming back goes through restart.
    controller.pause().stop();
    settle();
    started.clear();
    controller.restart().start().resume();
    settle();
    // The screen asks the manager to LOAD first when it comes back.
    assertEquals("LOAD", managerRuns().get(0));
  }
}
