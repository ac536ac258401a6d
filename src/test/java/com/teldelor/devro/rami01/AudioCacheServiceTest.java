/*
 * Robolectric tests drive AudioCacheService through its intents and public methods, then check the
 * broadcasts it sends, the files it writes to its cache folder and the per-URL state it reports.
 * setUp records every cache broadcast in received. It also starts a local HttpServer that serves
 * TONE, answers missing.mp3 with 404 and holds slow.wav open, and creates one service instance.
 * awaitBroadcast moves the work forward by idling the main looper, starting any services the app
 * queued, then scanning received. Tests that call download() rely on that loop to run whatever
 * service the cache service starts.
 */
package com.teldelor.devro.rami01;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The cache service as the screens use it. The test plays the system: it starts each service the
 * app asks for (one instance per class, as Android keeps it) and serves the downloads from an
 * HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Every broadcast action the tests wait for is this prefix plus a suffix such as DOWNLOADED.
     */
    static final String A = "com.teldelor.devro.rami01.AudioCache.broadcast.";
    static final String FROM = "com.teldelor.devro.rami01.extra.FROM_URI";
    static final String TO = "com.teldelor.devro.rami01.extra.TO_PATH";
    /**
     * Each byte is i * 31 cut to a byte, so index 9 gives 279, stored as 23. Because the pattern
     * varies, assertArrayEquals catches a shifted or truncated copy.
     */
    static final byte[] TONE = new byte[50000];
    static {
        for (int i = 0; i < TONE.length; i++) {
            TONE[i] = (byte) (i * 31);
        }
    }

    Application app;
    HttpServer server;
    String base;
    /**
     * Counts every request the server handles, so a test can prove a cached copy was not fetched
     * again.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds the slow.wav response after its first 1000 bytes until a test or tearDown counts it
     * down.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Keeps one controller per service class, so repeated start intents reach the same instance,
     * as on a device.
     */
    final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Increases with each start, so every startCommand gets a distinct start id.
     */
    int startId;
    ServiceController<AudioCacheService> controller;
    AudioCacheService service;
    /**
     * Filled on the main looper as broadcasts are delivered, so it only grows while the looper is
     * idled.
     */
    final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Only these actions reach received; broadcasts with other actions are ignored.
        for (String action : new String[] {"ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED", "DELETED", "ERROR",
                "STATUS_CHANGE", "SAVED", "LOADED"}) {
            filter.addAction(A + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The last test shows download() refuses to start without mounted storage, so every other
        // test needs it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InetAddress local = InetAddress.getByName("localhost");
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(local, 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("missing.mp3")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Only .html paths get a non-audio type, which lets the error test check that such
                // a response is refused.
                exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
                // A length of 0 selects chunked transfer, so the body can go out in two writes.
                exchange.sendResponseHeaders(200, 0);
                OutputStream body = exchange.getResponseBody();
                // The first 1000 bytes are flushed before any wait, so the client sees the
                // transfer begin.
                body.write(TONE, 0, 1000);
                body.flush();
                if (path.endsWith("slow.wav")) {
                    try {
                        // For slow.wav the handler blocks here, so the cancel test can act while
                        // the transfer is still open.
                        release.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // The remaining 49000 bytes make a complete response exactly equal to TONE.
                body.write(TONE, 1000, TONE.length - 1000);
            }
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // This is the instance the tests call directly; services the app starts by intent are
        // created in runStartedServices.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Counting down first frees any handler still blocked on slow.wav before the server stops.
        release.countDown();
        server.stop(0);
    }

    /** Starts what the app asked to start, as the system would. */
    void runStartedServices() {
        Intent intent;
        // Drains the queue of started-service intents; a start that queues another is picked up by
        // the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> c = running.get(cls);
            // The first start of a class builds and creates it, and later starts reuse that
            // controller.
            if (c == null) {
                c = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
                running.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Polls up to 1000 rounds of 10 ms, about ten seconds. It returns the first intent in received
     * with a matching action, so tests clear received before waiting for a later broadcast of an
     * action already seen.
     */
    Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            for (Intent intent : received) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + action);
    }

    /**
     * Uses the public download method with both flags false and returns only after DOWNLOADED
     * arrives.
     */
    String download(String name) throws Exception {
        String url = base + name;
        assertTrue(service.download(url, false, false));
        awaitBroadcast(A + "DOWNLOADED");
        return url;
    }

    @Test
    public void downloadIntentFetchesTheUrlIntoTheCacheFolder() throws Exception {
        String url = base + "tone.wav";
        // The DOWNLOAD intent goes straight to the test's own instance with AUTOPLAY set.
        controller.withIntent(new Intent("com.teldelor.devro.rami01.AudioCache.action.DOWNLOAD")
                .putExtra(FROM, url).putExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", true))
                .startCommand(0, 1);
        assertEquals(url, awaitBroadcast(A + "DOWNLOADING").getStringExtra(FROM));
        Intent done = awaitBroadcast(A + "DOWNLOADED");
        File file = new File(done.getStringExtra(TO));
        assertEquals(service.getCacheFolder(), file.getParent());
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));
        // The AUTOPLAY extra travels from the request to the DOWNLOADED broadcast.
        assertTrue(done.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false));
        assertTrue(service.isCached(url));
        assertEquals(CacheState.DOWNLOADED, service.getState(url));
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            if ((A + "STATUS_CHANGE").equals(intent.getAction())) {
                states.add(intent.getStringExtra("com.teldelor.devro.rami01.extra.STATUS"));
            }
        }
        // The STATUS_CHANGE broadcasts must arrive in exactly this order.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
    }

    @Test
    public void aCachedCopyIsReusedWithoutFetchingAgain() throws Exception {
        String url = download("tone.wav");
        // A repeat request for a cached URL, with the last flag true, starts no service, and its
        // answer carries AUTOPLAY true.
        assertTrue(service.download(url, false, true));
        assertNull(shadowOf(app).getNextStartedService());
        Intent again = awaitBroadcast(A + "ALREADY_IN_CACHE");
        assertEquals(service.getFilePath(url), again.getStringExtra(TO));
        assertTrue(again.getBooleanExtra("com.teldelor.devro.rami01.extra.AUTOPLAY", false));
        // One hit shows that only the first download reached the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void deleteIntentRemovesTheCachedCopy() throws Exception {
        String url = download("tone.wav");
        String path = service.getFilePath(url);
        controller.withIntent(new Intent("com.teldelor.devro.rami01.AudioCache.action.DELETE").putExtra(FROM, url))
                .startCommand(0, 2);
        Intent deleted = awaitBroadcast(A + "DELETED");
        assertEquals(url, deleted.getStringExtra(FROM));
        assertEquals(path, deleted.getStringExtra(TO));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        // Deleting returns the URL to READY rather than leaving it DOWNLOADED.
        assertEquals(CacheState.READY, service.getState(url));
        // what is not cached is not deleted
        assertFalse(service.deleteAudio(base + "other.wav"));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        String url = base + "slow.wav";
        assertTrue(service.download(url, false, false));
        awaitBroadcast(A + "DOWNLOADING");
        String path = service.getFilePath(url);
        // Cancel comes while the server is blocked after 1000 bytes. runStartedServices delivers
        // any start the cancel queued, and release lets the transfer finish, so the download can
        // observe the cancellation.
        service.cancelDownload(url);
        runStartedServices();
        release.countDown();
        // Waits up to about ten seconds for CANCELLED, idling the looper each round.
        for (int i = 0; i < 1000 && service.getState(url) != CacheState.CANCELLED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CacheState.CANCELLED, service.getState(url));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void resettingATrackPositionKeepsItsCachedCopy() throws Exception {
        String url = download("tone.wav");
        service.addItem(url, 61000);
        assertEquals(61000, service.getItem(url).orderNumber);
        // Setting the position back to 0 must be stored as given, and the cached copy and
        // DOWNLOADED state must survive it.
        service.addItem(url, 0);
        assertEquals(0, service.getItem(url).orderNumber);
        assertTrue(service.isCached(url));
        assertEquals(CacheState.DOWNLOADED, service.getState(url));
    }

    @Test
    public void switchingCacheFilesSavesTheOldMapAndLoadsItBack() throws Exception {
        String url = base + "tone.wav";
        // Each switch broadcasts LOADED for the new file, and switching away from a loaded file
        // first broadcasts SAVED for it.
        service.setCacheFile("a_cache.dat");
        assertEquals("a_cache.dat", awaitBroadcast(A + "LOADED").getStringExtra("com.teldelor.devro.rami01.extra.FILENAME"));
        service.addItem(url, 42000);
        service.setFileName(url, "x.wav");
        service.setUserDefined(url, true);
        // Cleared so awaitBroadcast matches the SAVED and LOADED of this switch, not earlier ones.
        received.clear();
        service.setCacheFile("b_cache.dat");
        assertEquals("a_cache.dat", awaitBroadcast(A + "SAVED").getStringExtra("com.teldelor.devro.rami01.extra.FILENAME"));
        assertEquals("b_cache.dat", awaitBroadcast(A + "LOADED").getStringExtra("com.teldelor.devro.rami01.extra.FILENAME"));
        // b_cache.dat has no entry for the URL added under a_cache.dat.
        assertFalse(service.contains(url));
        received.clear();
        service.setCacheFile("a_cache.dat");
        awaitBroadcast(A + "LOADED");
        assertEquals(42000, service.getItem(url).orderNumber);
        assertTrue(service.isCached(url));
        // The name set by setFileName decides the path inside the cache folder.
        assertEquals(new File(service.getCacheFolder(), "x.wav").getPath(), service.getFilePath(url));
        // the loaded map reports its changes too
        service.setState(url, CacheState.QUEUED);
        assertEquals("QUEUED", awaitBroadcast(A + "STATUS_CHANGE").getStringExtra("com.teldelor.devro.rami01.extra.STATUS"));
    }

    @Test
    public void failedOrRefusedDownloadsBroadcastError() throws Exception {
        String missing = base + "missing.mp3";
        assertTrue(service.download(missing, false, false));
        // The ERROR broadcast carries the HTTP status text in its FILE extra.
        assertEquals("HTTP 404", awaitBroadcast(A + "ERROR").getStringExtra("com.teldelor.devro.rami01.extra.FILE"));
        assertEquals(CacheState.ERROR, service.getState(missing));
        received.clear();
        String page = base + "page.html";
        assertTrue(service.download(page, false, false));
        awaitBroadcast(A + "ERROR");
        assertEquals(CacheState.ERROR, service.getState(page));
        // A refused HTML response leaves no file behind.
        assertFalse(new File(service.getFilePath(page)).exists());
        // without mounted storage nothing is started
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(service.download(base + "tone.wav", false, false));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
