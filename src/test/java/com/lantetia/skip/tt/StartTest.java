/*
 * Tests the launch path in two stages. SActivity requests a switch URL taken from a system
 * property, which the tests point at a local SwitchServer serving a temporary JSON file. A false,
 * malformed, missing or unreachable answer leads to WelcomeActivity, while a true answer opens the
 * given link and makes one exit call. WelcomeActivity shows a privacy dialog on first run, stores
 * consent and three events on accept, and on later runs opens the main screen after about a
 * second.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.start.DeviceRun;
import com.lantetia.skip.util.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import switchserver.SwitchServer;

/** The app's start: the switch request, the first run's privacy dialog and later runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Null until serve runs. Each serve call replaces it, so a test stops the old server before
     * serving again.
     */
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Clearing the property keeps later tests from requesting a stopped server's port.
        System.clearProperty(StringTable.SWITCH_URL_PROPERTY);
    }

    private void serve(String json) throws Exception {
        Path file = Files.createTempFile("switch", ".json");
        // With null JSON the temp file is deleted, leaving the server nothing to serve. The tests
        // treat this as the 404 case.
        if (json == null) {
            Files.delete(file);
        } else {
            Files.write(file, json.getBytes("UTF-8"));
        }
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        server = SwitchServer.start(0, file);
        System.setProperty(StringTable.SWITCH_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/switch");
    }

    /**
     * The answer may arrive after setup returns, so this polls up to 200 times, idling and
     * sleeping 25 ms each time. That is about five seconds before it gives up and returns null.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void switchOffOrUnansweredGoesOnToWelcome() throws Exception {
        serve("{\"status\": false, \"url\": \"\"}");
        Robolectric.buildActivity(SActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        server.stop(0);

        serve(null);
        Robolectric.buildActivity(SActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreadableAnswerOrNoServerGoesOnToWelcome() throws Exception {
        // The JSON has no status field.
        serve("{\"url\": \"\"}");
        Robolectric.buildActivity(SActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        server.stop(0);

        // The address still names the stopped server's port: nothing answers there.
        Robolectric.buildActivity(SActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A 404 goes on to WelcomeActivity once.
        serve(null);
        Robolectric.buildActivity(SActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The 300 ms wait plus an idle shows that no second start follows the first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void switchOnOpensTheLinkAndExits() throws Exception {
        serve("{\"status\": true, \"url\": \"http://127.0.0.1/page\"}");
        // A one-element array so the lambda can increment it.
        int[] exits = {0};
        // The returned previous security manager is restored in finally, even when an assertion
        // fails.
        SecurityManager previous = DeviceRun.interceptExit(status -> exits[0]++);
        try {
            Robolectric.buildActivity(SActivity.class).setup();
            Intent next = nextStarted();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals("http://127.0.0.1/page", next.getDataString());
            // The exit can come after the intent, so this waits up to 100 × 20 ms = 2 s for the
            // counter to move.
            for (int i = 0; i < 100 && exits[0] == 0; i++) {
                Thread.sleep(20);
            }
            assertEquals(1, exits[0]);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void acceptingThePrivacyDialogStoresConsentAndEventsAndOpensMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        // The click goes through the window's decor view, where the dialog's buttons live.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Any non-empty isPrivate value counts as stored consent.
        assertTrue(PreferencesUtils.getString(app, PreferencesUtils.isPrivate, "").length() > 0);
        List<EventKeyModel> events = new Gson().fromJson(PreferencesUtils.getString(app, PreferencesUtils.Eventkey, ""),
                new TypeToken<List<EventKeyModel>>() { }.getType());
        assertEquals(3, events.size());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void cancellingStoresNothingAndAsksAgainNextLaunch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals("", PreferencesUtils.getString(app, PreferencesUtils.isPrivate, ""));
        assertEquals("", PreferencesUtils.getString(app, PreferencesUtils.Eventkey, ""));

        // The reset clears the last dialog so the check below sees only the one shown by the new
        // launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterRunOpensMainAfterOneSecond() {
        PreferencesUtils.putString(app, PreferencesUtils.isPrivate, "1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing has started at 900 ms, and MainActivity has started by 1300 ms, so the delay
        // falls between those bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
