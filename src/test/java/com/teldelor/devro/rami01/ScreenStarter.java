/*
 * Runs one screen end to end under native graphics. The media player shadow is given lengths for
 * the asset tones, and the app's two services are created and registered for binding. The chosen
 * activity is then resolved from the launcher entries and taken through setup. The services map is
 * the shared state: service() creates each controller on first use, so bind and start calls,
 * including those settle delivers, reach the same instance.
 */
package com.teldelor.devro.rami01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Not a test: starts one screen in Robolectric, the app's host here (README "Start a screen").
 * mvn -B -q test -Dtest=ScreenStarter -Dscreen=Audio86047 -Dsurefire.failIfNoSpecifiedTests=false
 * It plays the device's part (media info for the shipped tones, the app's services bound and
 * started), launches the screen through the manifest's launcher entry, prints what it shows and
 * saves the window as target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStarter {
  private static final String AUDIO = "com.teldelor.devro.rami01";
  private final Application app = RuntimeEnvironment.getApplication();
  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

  @Test
  public void start() throws Exception {
    String screen = System.getProperty("screen", "Audio86047");
    // An asset descriptor handed to the player becomes "asset@" plus its offset, the same key
    // addTones stores, so lookups match.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    Map<DataSource, ShadowMediaPlayer.MediaInfo> tones = new HashMap<>();
    addTones("", tones);
    // Any source without a known tone gets a 3000 ms length, the same fallback addTones keeps when
    // a header gives no byte rate.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> tones.getOrDefault(ds, new ShadowMediaPlayer.MediaInfo(3000, 0)));
    // The screens bind AudioService with its START or PLAY intent and AudioCacheService with a plain one.
    for (Intent bind : new Intent[] {new Intent(AUDIO + ".audio.action.START"), new Intent(AUDIO + ".audio.action.PLAY"), new Intent()}) {
      // Intents with an action go to AudioService and the plain one to AudioCacheService; both
      // AudioService intents receive the same cached instance.
      Service service = service(AUDIO + (bind.getAction() != null ? ".AudioService" : ".AudioCacheService"));
      bind.setComponent(new ComponentName(app, service.getClass()));
      // The binder from onBind is what bindService returns to the screen for a matching intent.
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    Intent launch = null;
    // Only a launcher activity named package plus screen property can be started; for any other
    // name the exception below stops the run.
    for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0))
      if (info.activityInfo.name.equals(app.getPackageName() + "." + screen))
        launch = new Intent(main).setClassName(app, info.activityInfo.name);
    if (launch == null)
      throw new IllegalArgumentException("no launcher entry for " + screen);
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    // Services the screen started during setup run here, and main-thread work drains, before
    // anything is read from the screen.
    settle();
    Activity activity = controller.get();
    System.out.println("screen " + screen + ": title \"" + activity.getTitle() + "\"");
    ListView list = activity.findViewById(android.R.id.list);
    // Only rows the ListView has laid out as children are printed, so a long list shows just its
    // visible rows.
    for (int i = 0; list != null && i < list.getChildCount(); i++)
      System.out.println("  row " + i + ": " + texts(list.getChildAt(i)));
    View decor = activity.getWindow().getDecorView();
    printControls(decor);
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The screen.dir property replaces target as the output folder, and mkdirs creates it if
    // absent.
    File png = new File(System.getProperty("screen.dir", "target"), "screen-" + screen + ".png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  saved " + png);
    // Settling again after teardown delivers any service starts made while the screen stops or is
    // destroyed.
    controller.pause().stop().destroy();
    settle();
  }

  /** The tones under the asset folders, with their length read from the WAV header. */
  private void addTones(String dir, Map<DataSource, ShadowMediaPlayer.MediaInfo> tones) throws Exception {
    // Listing "" gives the asset root; names without a dot are searched as folders, and other
    // non-WAV names are skipped.
    for (String name : app.getAssets().list(dir)) {
      String path = dir.isEmpty() ? name : dir + "/" + name;
      if (!name.endsWith(".wav")) {
        if (!name.contains(".")) addTones(path, tones);
        continue;
      }
      int millis = 3000;
      try (InputStream in = app.getAssets().open(path)) {
        byte[] head = new byte[44];
        new DataInputStream(in).readFully(head);
        // Both fields are read little-endian from the 44-byte header: the byte rate at offset 28
        // and the data size at 40. For example, 88200 bytes of data at 44100 bytes per second
        // gives 2000 ms.
        int byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (head[31] & 0xff) << 24;
        int dataSize = (head[40] & 0xff) | (head[41] & 0xff) << 8 | (head[42] & 0xff) << 16 | (head[43] & 0xff) << 24;
        // The long multiply keeps dataSize * 1000 from overflowing int, and a zero or negative
        // rate leaves 3000 ms.
        if (byteRate > 0) millis = (int) (dataSize * 1000L / byteRate);
      }
      // Asset tones reach the player as a descriptor into the resource apk, named by its offset.
      try (AssetFileDescriptor afd = app.getAssets().openFd(path)) {
        // The key follows the transform set in start, so the player finds the length of this exact
        // asset.
        tones.put(DataSource.toDataSource("asset@" + afd.getStartOffset()), new ShadowMediaPlayer.MediaInfo(millis, 0));
      }
    }
  }

  private Service service(String className) throws Exception {
    ServiceController<? extends Service> controller = services.get(className);
    // Each service is built and created once per class name, so later binds and starts reach that
    // same instance.
    if (controller == null) {
      controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
      services.put(className, controller);
    }
    return controller.get();
  }

  /** Delivers the intents the app started to its services, as a device would, until all is quiet. */
  private void settle() throws Exception {
    // Stops after five passes in a row with no started intent, each followed by a 50 ms sleep that
    // gives background threads time to start more; any intent resets the count.
    for (int quiet = 0; quiet < 5; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        quiet++;
        Thread.sleep(50);
        continue;
      }
      quiet = 0;
      // service() first makes sure a controller exists, and startCommand then delivers the intent
      // with flags 0 and start id 1.
      service(intent.getComponent().getClassName());
      services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
    }
  }

  private static String texts(View view) {
    // Text views print quoted, groups join their children's texts with spaces, and any other view
    // gives an empty string.
    if (view instanceof TextView) return "\"" + ((TextView) view).getText() + "\"";
    StringBuilder out = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
      out.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
    return out.toString().trim();
  }

  private static void printControls(View view) {
    // Prints shown views with an id that are clickable, text or seek bars; ListView and everything
    // inside it are skipped, since rows were printed above.
    if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE && !(view instanceof ListView) && view.isShown()
        && (view.isClickable() || view instanceof TextView || view instanceof android.widget.SeekBar)) {
      System.out.println("  control " + view.getResources().getResourceEntryName(view.getId()) + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
    }
    if (view instanceof ViewGroup && !(view instanceof ListView))
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printControls(((ViewGroup) view).getChildAt(i));
  }
}
