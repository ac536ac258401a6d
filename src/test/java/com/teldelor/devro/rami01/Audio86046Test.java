/*
 * Drives the Audio86046 screen under Robolectric against real AudioService and AudioCacheService
 * instances. open() registers 2 s media info for each track, installs a replaceable single-thread
 * AsyncTask executor and routes the screen's binds to services built by service(), then builds the
 * activity. Tests act through click, menu and context; each calls deliver(), which runs the
 * services the screen started. Lookups on the background executor finish only when tasks() shuts
 * it down, so a test must call tasks() before it checks a track-info result. The services map is
 * the shared state that makes player() and cache() return the very instances the screen is bound
 * to.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The screen Audio86046 as Robolectric runs it, with the real services bound and started. */
@RunWith(RobolectricTestRunner.class)
public class Audio86046Test {
  /**
   * Asset folder of the screen's tracks; tone() puts it in front of a bare file name, so
   * "low_tone.wav" opens FOLDER + "/low_tone.wav".
   */
  private static final String FOLDER = "Audio86046/playlist_514678_532887_86046";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One controller per service class name, created on first use, so a bound service, a started one
   * and the one a test inspects are the same object.
   */
  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
  /**
   * Intents that deliver() took off the started-service queue since open() cleared it; last()
   * reads the newest.
   */
  private final List<Intent> started = new ArrayList<>();
  /**
   * Replaced by each tasks() call, because a shut-down executor cannot take new tasks.
   */
  private ExecutorService background;
  private ActivityController<Audio86046> controller;
  private Audio86046 screen;

  /** The tones play 2 s each; the screen opens with AudioService and AudioCacheService bound. */
  @Before
  public void open() throws Exception {
    // Keys an asset file descriptor as "asset@" plus its start offset, the same string tone()
    // builds, so the media info registered below matches what the player opens.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    // Mounted by default; ringtoneRefusalsStartNoService switches it to removed to reach the
    // no-storage refusal.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    for (String file : app.getResources().getStringArray(R.array.Audio86046_track_files)) {
      // Each track gets a 2000 ms duration and no preparation delay, which the seek-bar and
      // play-out timings rely on.
      ShadowMediaPlayer.addMediaInfo(tone(file), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }
    // Must come before the activity is built, so the screen's first AsyncTask already runs on the
    // replaceable executor.
    tasks();
    // Any bind reaches AudioService, except the plain intent for AudioCacheService.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
        service(AudioService.class.getName()).onBind(null));
    Intent cache = new Intent(app, AudioCacheService.class);
    // This mapping for the exact intent takes precedence over the component-wide AudioService
    // binding above.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, cache.getComponent(),
        service(AudioCacheService.class.getName()).onBind(cache));
    // setup() runs the activity through create, start, resume and visible, so the binds above are
    // made here.
    controller = Robolectric.buildActivity(Audio86046.class).setup();
    screen = controller.get();
    // Runs the services the screen started while opening; clearing started afterwards leaves only
    // a test's own intents for last() and for ringtoneRefusalsStartNoService's empty check.
    deliver();
    started.clear();
  }

  private DataSource tone(String file) throws Exception {
    // A name with a slash is already a full asset path, as for the Audio86047 tracks;
    // try-with-resources closes the descriptor once its offset is read.
    try (AssetFileDescriptor afd = app.getAssets().openFd(file.contains("/") ? file : FOLDER + "/" + file)) {
      return DataSource.toDataSource("asset@" + afd.getStartOffset());
    }
  }

  private Service service(String name) throws Exception {
    // create() runs only once per class, so later calls return the same instance.
    if (!services.containsKey(name)) {
      services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
    }
    return services.get(name).get();
  }

  /**
   * Runs the intents the screen started through their services, as the device would, and keeps
   * them; a download is only kept (AudioCacheServiceTest covers it).
   */
  private void deliver() throws Exception {
    // Runs work already posted to the main looper first, since it may start services.
    idle(0);
    // Idling after each intent picks up services started while a command ran, so the loop ends
    // only when the queue stays empty.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(0)) {
      started.add(intent);
      String name = intent.getComponent().getClassName();
      if (name.equals(SetRingtoneService.class.getName())) {
        ((SetRingtoneService) service(name)).onHandleIntent(intent);
      } else if (!name.equals(FileDownloader.class.getName())) {
        // Creates the controller if needed, since withIntent below needs one.
        service(name);
        // Each start reuses startId 1 with flags 0.
        services.get(name).withIntent(intent).startCommand(0, 1);
      }
    }
  }

  private Intent last() {
    // Fails with IndexOutOfBoundsException when nothing was started.
    return started.get(started.size() - 1);
  }

  /** Lets the running track-info task end and delivers its result; later tasks get a new thread. */
  private void tasks() throws Exception {
    if (background != null) {
      // shutdown() lets queued lookups finish; awaitTermination fails the test if they take longer
      // than 10 s.
      background.shutdown();
      assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
      // The finished task's result is posted to the main looper, so idling delivers it to the
      // screen.
      idle(0);
    }
    background = Executors.newSingleThreadExecutor();
    ShadowPausedAsyncTask.overrideExecutor(background);
  }

  private static void idle(long millis) {
    // Advances the paused main looper's clock by millis and runs what falls due; 0 runs only what
    // is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private AudioService player() throws Exception {
    return (AudioService) service(AudioService.class.getName());
  }

  private AudioCacheService cache() throws Exception {
    return (AudioCacheService) service(AudioCacheService.class.getName());
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private int shown(int id) {
    return screen.findViewById(id).getVisibility();
  }

  private void click(int id) throws Exception {
    screen.findViewById(id).performClick();
    deliver();
  }

  private void menu(int id) throws Exception {
    shadowOf(screen).clickMenuItem(id);
    deliver();
  }

  /** Chooses the context-menu entry of the group for the row. */
  private void context(int group, int row) throws Exception {
    // The item id carries the list row and the group picks the action; as the tests use them, 1 is
    // ringtone, 2 notification, 3 alarm, 4 share and 6 track info.
    RoboMenuItem item = new RoboMenuItem(row);
    item.setGroupId(group);
    // Called directly, so no long-press or menu info is needed.
    screen.onContextItemSelected(item);
    deliver();
  }

  private Dialog dialog(int id) {
    // Managed dialogs by id, as the tests use them: 0 about, 2 track info, 3 progress.
    return shadowOf(screen).getDialogById(id);
  }

  /** A field of the track-info dialog, the last one shown. */
  private String field(int id) {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
  }

  private int icon(int id) {
    // The resource id the drawable was loaded from, so icons compare to R.drawable constants.
    return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private Playlist list(String name, String[] files, String[] types) {
    // The same array is passed twice, so a missing asset or URL shows its own path as its title,
    // as trackInfoCancelledOrUnreadable checks.
    return new PlaylistExpander(app).setName(name).setTracks(files, files, new String[files.length], types).build();
  }

  /** The screen's options menu, as ActionBarSherlock built it for the native action bar. */
  private com.actionbarsherlock.view.Menu options() throws Exception {
    // ActionBarSherlock keeps the built menu in a private field of its private helper, so
    // reflection is the only way to reach it.
    Method sherlock = SherlockListActivity.class.getDeclaredMethod("getSherlock");
    sherlock.setAccessible(true);
    Object bar = sherlock.invoke(screen);
    Field menu = bar.getClass().getDeclaredField("mMenu");
    menu.setAccessible(true);
    return (com.actionbarsherlock.view.Menu) menu.get(bar);
  }

  private String pref(String key) {
    // The screen stores its modes in the preferences file named after AudioActivity.
    return app.getSharedPreferences("com.teldelor.devro.rami01.AudioActivity", Context.MODE_PRIVATE).getString(key, null);
  }

  private String sharedText() {
    // Takes the next started activity, so repeated calls check successive shares in order.
    Intent sent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    return sent.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void opensListingItsTracksAndStartsTheFirst() throws Exception {
    ListView list = screen.getListView();
    String[] titles = {"Low tone", "Middle tone", "High tone"};
    // Three rows are laid out, one per asset in the track array.
    assertEquals(3, list.getChildCount());
    for (int i = 0; i < 3; i++) {
      assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
    }
    assertEquals("Audio Playlists", screen.getTitle().toString());
    assertEquals(R.drawable.audio86046_background_image, icon(R.id.background_image));
    for (int id : new int[] {R.id.prev, R.id.next, R.id.pause, R.id.seekbar, R.id.time_current, R.id.time_total}) {
      assertEquals(View.VISIBLE, shown(id));
    }
    // A fresh screen hands its list to the new service session and plays the first track.
    assertEquals(PlaybackState.Playing, player().getState());
    assertEquals("Low tone", text(R.id.track_title));
    assertEquals(View.GONE, shown(R.id.play));
  }

  @Test
  public void reopenedWhileItPlaysTheTrackGoesOn() throws Exception {
    ListView list = screen.getListView();
    // Clicks row 1 (position 1, id 1); deliver() runs the play that the click started.
    list.performItemClick(list.getChildAt(1), 1, 1);
    deliver();
    // Destroys the screen while the service, which the test holds, keeps playing.
    controller.pause().stop().destroy();
    screen = Robolectric.buildActivity(Audio86046.class).setup().get();
    deliver();
    assertEquals("Middle tone", player().getCurrentItem().getTitle());
    assertEquals(PlaybackState.Playing, player().getState());
  }

  @Test
  public void controlsGoThroughTheServiceAndTheSeekBarFollows() throws Exception {
    SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
    // One second of playback lets the half-second ticker update the bar and labels twice.
    idle(1000);
    assertEquals(2000, seekBar.getMax());
    assertEquals("0:02", text(R.id.time_total));
    assertEquals("0:01", text(R.id.time_current));
    // At least 1000, because the ticker's last update may fall at or just before the one-second
    // mark.
    assertTrue(seekBar.getProgress() >= 1000);

    click(R.id.pause);
    assertEquals(PlaybackState.Paused, player().getState());
    assertEquals(View.VISIBLE, shown(R.id.play));
    // While paused, the current time blinks, hidden and shown on alternate 500 ms ticks.
    idle(500);
    assertEquals(View.INVISIBLE, shown(R.id.time_current));
    idle(500);
    assertEquals(View.VISIBLE, shown(R.id.time_current));

    click(R.id.play);
    assertEquals(PlaybackState.Playing, player().getState());
    // Play resumes from the paused position instead of restarting.
    assertTrue(player().getPosition() >= 1000);
    seekBar.setProgress(500);
    // fromUser true makes the screen seek; 500 ms shows as "0:00", since 500 / 1000 is 0 whole
    // seconds.
    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
    idle(0);
    assertEquals(500, player().getPosition());
    assertEquals("0:00", text(R.id.time_current));

    click(R.id.next);
    assertEquals("Middle tone", text(R.id.track_title));
    click(R.id.prev);
    assertEquals("Low tone", text(R.id.track_title));
    ListView list = screen.getListView();
    list.performItemClick(list.getChildAt(2), 2, 2);
    deliver();
    assertEquals("High tone", player().getCurrentItem().getTitle());
    assertEquals("High tone", text(R.id.track_title));

    click(R.id.stop);
    assertEquals(PlaybackState.Stopped, player().getState());
    // Stop clears the title and resets the bar to 0.
    assertEquals("", text(R.id.track_title));
    assertEquals(0, seekBar.getProgress());
  }

  @Test
  public void shuffleAndRepeatAreStoredAndShown() throws Exception {
    click(R.id.indicator_shuffle_box);
    // The mode is stored by its enum name.
    assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
    assertEquals(PlayOrder.SHUFFLE, player().getPlayOrder());
    assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
    assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
    click(R.id.indicator_repeat_box);
    assertEquals("ONE_TRACK", pref("REPEAT_MODE"));
    assertEquals(RepeatMode.ONE_TRACK, player().getRepeatMode());
    assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));

    // The options menu sets the same preferences and icons as the indicator boxes.
    menu(R.id.repeat_mode_all);
    assertEquals("ALL_TRACKS", pref("REPEAT_MODE"));
    assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
    menu(R.id.shuffle_mode_off);
    assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
    assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
  }

  @Test
  public void trackInfoShowsTheAssetsTags() throws Exception {
    DataSource low = tone("low_tone.wav");
    ShadowMediaMetadataRetriever.addMetadata(low, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
    ShadowMediaMetadataRetriever.addMetadata(low, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
    RoboMenuItem info = new RoboMenuItem(0);
    // Group 6 on row 0 asks for the Low tone's track info.
    info.setGroupId(6);
    screen.onContextItemSelected(info);
    // The progress dialog stays up while the lookup waits on the background executor.
    assertTrue(dialog(3) instanceof ProgressDialog && dialog(3).isShowing());
    // Ends the lookup, which closes the progress dialog and shows dialog 2.
    tasks();
    assertFalse(dialog(3) != null && dialog(3).isShowing());
    assertTrue(dialog(2).isShowing());
    assertEquals("Low tone", field(R.id.title_text));
    assertEquals("Tone Maker", field(R.id.artist_text));
    assertEquals("2020", field(R.id.year_text));
    // No album tag was registered, so its heading is hidden, and an asset shows no SHOUTcast
    // status.
    assertEquals(View.GONE, dialog(2).findViewById(R.id.album_heading).getVisibility());
    assertEquals(View.GONE, dialog(2).findViewById(R.id.shoutcast_text).getVisibility());
    assertEquals("A 330 Hz test tone.", field(R.id.description_text));
    ((AlertDialog) dialog(2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(0);
    // The positive button dismisses the dialog and clears the screen's flag.
    assertFalse(screen.showingTrackInfo);
  }

  @Test
  public void sharingSendsTheTrackText() throws Exception {
    // Group 4 on row 1 shares the Middle tone, not the playing track.
    context(4, 1);
    assertEquals("Listening to Middle tone", sharedText());
    // The menu share uses the playing track, the Low tone.
    menu(R.id.share);
    assertEquals("Listening to Low tone", sharedText());
    assertTrue(options().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
  }

  @Test
  public void aTrackBecomesTheNotificationSound() throws Exception {
    // Registers SetRingtoneServiceTest's media provider under the "media" authority; it records
    // each uri it hands out in uris.
    Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaProvider.class, "media");
    context(2, 1);
    // Group 2 sends the notification type to SetRingtoneService, which deliver() ran
    // synchronously.
    assertEquals(RingtoneManager.TYPE_NOTIFICATION, last().getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
    List<Uri> added = SetRingtoneServiceTest.MediaProvider.uris;
    // The default notification sound is the entry just inserted into the media store.
    assertEquals(added.get(added.size() - 1),
        RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    boolean set = false;
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      set |= SetRingtoneService.RINGTONE_SET.equals(sent.getAction());
    }
    assertTrue(set);
  }

  @Test
  public void optionsMenuActs() throws Exception {
    // This list cannot be expanded, so it offers no refresh.
    assertNull(options().findItem(R.id.refresh));
    menu(R.id.stop);
    assertEquals(PlaybackState.Stopped, player().getState());
    menu(R.id.about);
    assertTrue(dialog(0).isShowing());
    menu(android.R.id.home);
    // Home finishes the screen.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
    ListView list = screen.getListView();
    list.performItemClick(list.getChildAt(2), 2, 2);
    deliver();
    ShadowToast.reset();
    menu(R.id.goto_current_track);
    // The playing row is selected and no "nothing playing" toast appears.
    assertEquals(2, list.getSelectedItemPosition());
    assertEquals(0, ShadowToast.shownToastCount());
    // The last track plays out, and nothing plays.
    idle(3000);
    menu(R.id.goto_current_track);
    assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void rotationKeepsTheTrackInfoAndThePlayback() throws Exception {
    // Group 6 on row 2 opens the High tone's info; tasks() delivers it before the screen is
    // recreated.
    context(6, 2);
    tasks();
    controller.recreate();
    screen = controller.get();
    deliver();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("High tone", field(R.id.title_text));
    assertEquals("A 550 Hz test tone.", field(R.id.description_text));
    // The recreated screen does not start its first track again.
    assertEquals("Low tone", player().getCurrentItem().getTitle());
    assertEquals("Low tone", text(R.id.track_title));
  }

  @Test
  public void contextHandlersActThroughTheServices() throws Exception {
    // Groups 14 to 18 act through the services: 14 plays a row, 16 pauses, 15 resumes, 17 stops
    // only when its row is the current one (row 1 leaves row 2 playing) and 18 puts the row into
    // the cache.
    context(14, 2);
    assertEquals("High tone", player().getCurrentItem().getTitle());
    context(16, 2);
    assertEquals(PlaybackState.Paused, player().getState());
    context(15, 2);
    assertEquals(PlaybackState.Playing, player().getState());
    context(17, 1);
    assertEquals(PlaybackState.Playing, player().getState());
    context(17, 2);
    assertEquals(PlaybackState.Stopped, player().getState());
    context(18, 1);
    assertNotNull(cache().getItem(screen.playlist.getItemKey(1)));

    String url = "http://localhost/tone.mp3";
    screen.playlist = list(FOLDER, new String[] {url}, new String[] {"URL"});
    // Group 12 queues a URL track for download; deliver() keeps the FileDownloader intent without
    // running it.
    context(12, 0);
    assertEquals(CacheState.QUEUED, cache().getState(url));
    assertEquals(FileDownloader.class.getName(), last().getComponent().getClassName());
    assertEquals(url, last().getStringExtra("com.teldelor.devro.rami01.extra.FROM_URI"));
  }

  @Test
  public void ringtoneRefusalsStartNoService() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    // Group 1 on row 0 is refused while storage is removed.
    context(1, 0);
    assertEquals("No external storage: cannot set the ringtone.", ShadowToast.getTextOfLatestToast());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Row 3 is past the three tracks, so the alarm request (group 3) finds no item.
    context(3, 3);
    assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    // Without telephony the row's menu has no ringtone entry (group 1), and group 1 is refused.
    ContextMenuBuilder menu = new ContextMenuBuilder(screen);
    ListView list = screen.getListView();
    screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0));
    // Without telephony, four entries remain and none belongs to group 1.
    assertEquals(4, menu.size());
    for (int i = 0; i < menu.size(); i++) {
      assertTrue(menu.getItem(i).getGroupId() != 1);
    }
    context(1, 0);
    assertEquals("This device has no telephony: cannot set a ringtone.", ShadowToast.getTextOfLatestToast());
    // Swaps in a one-track list whose track is a live stream, which the alarm request (group 3)
    // refuses.
    screen.playlist = list(FOLDER, new String[] {"http://localhost/live"}, new String[] {"LIVE_STREAM"});
    context(3, 0);
    assertEquals("A live stream cannot be set as alarm sound.", ShadowToast.getTextOfLatestToast());
    // None of the refusals started a service.
    assertTrue(started.isEmpty());
  }

  @Test
  public void trackInfoCancelledOrUnreadable() throws Exception {
    CountDownLatch cancelled = new CountDownLatch(1);
    // Occupies the only background thread, so the lookup started next stays queued while its
    // dialog is cancelled.
    background.execute(() -> {
      try {
        cancelled.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    RoboMenuItem info = new RoboMenuItem(1);
    info.setGroupId(6);
    screen.onContextItemSelected(info);
    // Cancelling the progress dialog drops the pending item, as the null infoItem shows.
    dialog(3).cancel();
    idle(0);
    assertNull(screen.infoItem);
    // Releases the blocker; the cancelled lookup then shows no info dialog.
    cancelled.countDown();
    tasks();
    assertNull(dialog(2));

    // An asset that cannot be opened still gets the dialog, with the playlist's title and text.
    screen.playlist = list(FOLDER, new String[] {"missing.wav"}, new String[] {"ASSET"});
    context(6, 0);
    assertTrue(dialog(2).isShowing());
    assertEquals("missing.wav", field(R.id.title_text));
    assertEquals(View.GONE, dialog(2).findViewById(R.id.artist_text).getVisibility());
    // A live stream whose server does not answer shows its title with no status. (Robolectric
    // prepares a managed dialog only when it creates it, so the shown one is removed first.)
    screen.removeDialog(2);
    // Nothing listens on localhost port 1, so the status request fails and no status is shown.
    screen.playlist = list(FOLDER, new String[] {"http://localhost:1/"}, new String[] {"LIVE_STREAM"});
    context(6, 0);
    tasks();
    assertTrue(dialog(2).isShowing());
    assertEquals("http://localhost:1/", field(R.id.title_text));
    assertEquals(View.GONE, dialog(2).findViewById(R.id.shoutcast_text).getVisibility());
  }

  @Test
  public void whileAnotherListPlaysTheButtonsMoveTheSelectionUntilAFreshScreenTakesOver() throws Exception {
    String folder = "Audio86047/playlist_514678_532887_86047";
    String[] files = app.getResources().getStringArray(R.array.Audio86047_track_files);
    for (String file : files) {
      ShadowMediaPlayer.addMediaInfo(tone(folder + "/" + file), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }
    // Gives the service a different list directly, without a screen, and starts it with the
    // service's play action.
    player().setPlaylist(list(folder, files, new String[] {"ASSET", "ASSET", "ASSET"}));
    services.get(AudioService.class.getName()).withIntent(new Intent(player().getPlayAction())).startCommand(0, 1);
    idle(0);
    assertEquals("first_chime.wav", player().getCurrentItem().getTitle());
    click(R.id.next);
    // While another list plays, next only moves the screen's own selection; the service stays on
    // first_chime.wav.
    assertEquals(1, screen.playlist.getCurrentIndex());
    assertEquals("first_chime.wav", player().getCurrentItem().getTitle());

    // A fresh screen takes the service over once the other list has stopped.
    services.get(AudioService.class.getName()).withIntent(new Intent(player().getStopAction())).startCommand(0, 1);
    screen = Robolectric.buildActivity(Audio86046.class).setup().get();
    deliver();
    // After the stop, the fresh screen hands over its own list and plays its first track.
    assertEquals("Low tone", player().getCurrentItem().getTitle());
    assertEquals(PlaybackState.Playing, player().getState());
  }
}
