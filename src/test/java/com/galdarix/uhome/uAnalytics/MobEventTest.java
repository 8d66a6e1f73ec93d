/*
 * Runs the analytics library's public MobEvent calls under Robolectric and checks two outcomes:
 * the records that reach a LocalServer named in the "uanalytics.server" system property, and the
 * rows left in the uanalytics_table of uAnalytics.db. setUp starts the server, sets the property
 * and the mobile network, and resets the library's static state on its own worker thread. tearDown
 * puts the property and the default uncaught-exception handler back. Each test makes MobEvent
 * calls and then drains the worker looper with idle(), so the assertions see finished jobs. body,
 * batched and cached turn received records and cache rows into JsonObjects.
 */
package com.galdarix.uhome.uAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.galdarix.uhome.uAnalytics.data.LocationHelper;
import com.galdarix.uhome.uAnalytics.db.CacheStore;
import com.galdarix.uhome.uAnalytics.report.SessionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The analytics jobs, called as the app calls MobEvent, checked on what the log server replacement
 * received and on the SQLite cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobEventTest {

    /**
     * A new server is started for each test; its logs list holds the received records in arrival
     * order, and tests index into it.
     */
    private LocalServer server;
    private Application app;
    /**
     * Saved so that tearDown can put back the default handler in place before the test, whatever
     * handler the crash test leaves installed.
     */
    private Thread.UncaughtExceptionHandler appHandler;
    /**
     * The property's value before the test, which is null when it was unset; tearDown uses this to
     * decide between clearing the property and restoring it.
     */
    private String appServer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        appServer = System.getProperty("uanalytics.server");
        System.setProperty("uanalytics.server", server.base());
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The device is on a mobile LTE network (Robolectric's connected mobile network has no type name).
        ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        // eventWithParameters expects this type to come back as "LTE" in the record's net field.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Each test is a new process to the library: Robolectric renews the app and its files but
        // not the library's static state. It is reset on the library's thread, where SessionManager
        // must first be loaded.
        MobEvent.worker.post(() -> {
            ReflectionHelpers.setStaticField(CacheStore.class, "instance", null);
            ReflectionHelpers.setStaticField(SessionManager.class, "sessionId", null);
            ReflectionHelpers.setStaticField(SessionManager.class, "channel", null);
            ReflectionHelpers.setStaticField(SessionManager.class, "initialized", true);
            ReflectionHelpers.setStaticField(SessionManager.class, "reportTimer", null);
            // theFirstNetworkFixEndsTheLocationUpdates reads this field directly, so it must start
            // empty in every test.
            LocationHelper.location = "";
        });
        idle();
    }

    @After
    public void tearDown() {
        // Restored first, so a handler that a test left in place cannot outlive the test even if a
        // later step fails.
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        server.stop();
        if (appServer == null) {
            System.clearProperty("uanalytics.server");
        } else {
            System.setProperty("uanalytics.server", appServer);
        }
    }

    @Test
    public void firstStartSendsDeviceRecordAndLaterStartANewSession() {
        // The first start yields a cmd 1001 record. After the clock moves five minutes, the second
        // start yields a cmd 1002 record whose ss value differs from the first.
        MobEvent.onEvent(app, "e_app_start");
        idle();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        MobEvent.onEvent(app, "e_app_start");
        idle();

        assertEquals(2, server.logs.size());
        LocalServer.LogRecord first = server.logs.get(0);
        LocalServer.LogRecord later = server.logs.get(1);
        assertEquals(1001, body(first).get("cmd").getAsInt());
        assertTrue(body(first).has("sc"));
        assertEquals("YOUR_APP_ID", first.params.get("aid"));
        assertEquals("local", first.params.get("ch"));
        // cid must be exactly 32 uppercase hexadecimal characters.
        assertTrue(first.params.get("cid").matches("[0-9A-F]{32}"));
        assertEquals(1002, body(later).get("cmd").getAsInt());
        assertNotEquals(first.params.get("ss"), later.params.get("ss"));
    }

    @Test
    public void eventWithParameters() {
        MobEvent.onEvent(app, "t_user_start", Collections.singletonMap("userId", "u42"));
        idle();

        JsonObject event = body(server.logs.get(0));
        assertEquals(1004, event.get("cmd").getAsInt());
        assertEquals("t_user_start", event.get("eid").getAsString());
        assertEquals("u42", event.getAsJsonObject("pa").get("userId").getAsString());
        assertEquals(1, event.get("acc").getAsInt());
        assertEquals("LTE", event.get("net").getAsString());
    }

    @Test
    public void sessionUseTimeOnResumeAndPause() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MobEvent.onResume(activity);
        // No idle() between the two calls: both jobs are queued and then run together.
        MobEvent.onPause(activity);
        idle();

        JsonObject use = body(server.logs.get(0));
        assertEquals(1003, use.get("cmd").getAsInt());
        assertEquals("t_app_use", use.get("eid").getAsString());
        assertEquals("android.app.Activity", use.get("lb").getAsString());
        // The start stamp must not sort after the end stamp as a string.
        assertTrue(use.get("st").getAsString().compareTo(use.get("et").getAsString()) <= 0);
    }

    @Test
    public void recordsKeptOfflineGoOutInOneBatch() {
        // Nothing answers on port 1 of localhost, so uploads fail and the records must stay in the
        // SQLite cache.
        System.setProperty("uanalytics.server", "http://127.0.0.1:1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobEvent.onResume(activity);
        MobEvent.onEvent(activity, "t_user_start", Collections.singletonMap("userId", "d'arcy"));
        MobEvent.onPause(activity);
        idle();
        // Two rows: the 1004 event written mid-session and the 1003 use record written at onPause.
        assertEquals(2, cached().size());

        System.setProperty("uanalytics.server", server.base());
        // the real-time flush runs every 30 s
        shadowOf(MobEvent.worker.getLooper()).idleFor(Duration.ofSeconds(30));

        // One upload: both cached records go out in a single cmd 2001 batch, in cache order (the
        // event, then the use record), and the cache is left empty.
        assertEquals(1, server.logs.size());
        JsonObject batch = body(server.logs.get(0));
        assertEquals(2001, batch.get("cmd").getAsInt());
        List<JsonObject> items = batched(batch);
        assertEquals(1004, items.get(0).get("cmd").getAsInt());
        // The apostrophe in the value comes through the database round trip and the batching
        // unchanged.
        assertEquals("d'arcy", items.get(0).getAsJsonObject("pa").get("userId").getAsString());
        assertEquals(1003, items.get(1).get("cmd").getAsInt());
        assertEquals(0, cached().size());
    }

    @Test
    public void crashIsKeptAndSentAtTheNextStart() throws Exception {
        MobEvent.setExceptionCatchEnabled(app, true);
        MobEvent.onEvent(app, "e_app_start");
        idle();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join() returns only after the thread has died, so the crash handler has already written
        // its row when the cache is read.
        crashing.join();
        assertEquals(1005, cached().get(0).get("cmd").getAsInt());

        // The crash row is sent on the next start. A resume is added so the flush happens, and the
        // crash is the first item of the last batch.
        MobEvent.onEvent(app, "e_app_start");
        MobEvent.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        idle();

        // The last record is taken because the start record may have been sent before the batch.
        LocalServer.LogRecord batch = server.logs.get(server.logs.size() - 1);
        JsonObject crash = batched(body(batch)).get(0);
        assertEquals(1005, crash.get("cmd").getAsInt());
        assertEquals("java.lang.IllegalStateException", crash.get("ext").getAsString());
        assertEquals("", batch.params.get("uid"));
        assertEquals(0, cached().size());
    }

    @Test
    public void killProcessSavesTheOpenSessionBeforeReturning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobEvent.onResume(activity);

        // There is no idle() after this call, so the cached row must already exist when
        // onKillProcess returns.
        MobEvent.onKillProcess(activity);

        JsonObject use = cached().get(0);
        assertEquals(1003, use.get("cmd").getAsInt());
        assertEquals("android.app.Activity", use.get("lb").getAsString());
    }

    @Test
    public void autoLocationTagsTheStartRecord() {
        // With the permission granted and an enabled GPS provider holding a last known fix, the
        // start record's loc reads "latitude:longitude", here "30.25:120.16".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MobEvent.setAutoLocation(app, true);
        MobEvent.onEvent(app, "e_app_start");
        idle();

        JsonObject start = body(server.logs.get(0));
        assertEquals(1001, start.get("cmd").getAsInt());
        assertEquals("30.25:120.16", start.get("loc").getAsString());
    }

    @Test
    public void theFirstNetworkFixEndsTheLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Only the network provider is enabled and it has no last fix, so the library must
        // register for updates; the assertion after idle() checks that a listener is registered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MobEvent.setAutoLocation(app, true);
        MobEvent.onEvent(app, "e_app_start");
        idle();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        // Delivering one fix sets LocationHelper.location and must leave no update listeners
        // registered.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals("30.25:120.16", LocationHelper.location);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /** Waits until the library's worker thread has done everything posted to it. */
    private static void idle() {
        // Runs only the tasks that are due at the current looper time; delayed tasks need idleFor.
        shadowOf(MobEvent.worker.getLooper()).idle();
    }

    private static JsonObject body(LocalServer.LogRecord record) {
        return record.body.getAsJsonObject();
    }

    /** The records inside a cmd 2001 batch, session by session. */
    private static List<JsonObject> batched(JsonObject batch) {
        List<JsonObject> items = new ArrayList<>();
        // A batch's pa is a list of sessions, and each session's own pa is a list of records; this
        // flattens them while keeping their order.
        for (JsonElement session : batch.getAsJsonArray("pa")) {
            for (JsonElement item : session.getAsJsonObject().getAsJsonArray("pa")) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /** The records in the SQLite cache, oldest first. */
    private List<JsonObject> cached() {
        List<JsonObject> rows = new ArrayList<>();
        // A separate read-only connection, opened and closed on each call, so the test never holds
        // the database open between library jobs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("uAnalytics.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select json from uanalytics_table order by item_id", null);
        while (cursor.moveToNext()) {
            rows.add(JsonParser.parseString(cursor.getString(0)).getAsJsonObject());
        }
        cursor.close();
        db.close();
        return rows;
    }
}
