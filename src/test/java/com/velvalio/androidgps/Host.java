package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

/** The host's part in the tests: the stand-in servers, the login as a user does it, the bound service. */
final class Host {
    private Host() {
    }

    static StandIns startServers() throws Exception {
        StandIns servers = StandIns.startAll(Path.of("stubs/fleet.txt"));
        servers.useAsHttpProxy();
        return servers;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20 s deadline. Each round idles the main looper first, so posted work runs before the
        // condition is checked.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Presses a dialog's button and runs what the click posts. */
    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the menu key on Tabs, picks item id of the current tab's menu, returns the dialog it shows. */
    static AlertDialog menu(Tabs tabs, int id) {
        // The menu opens on the down and up pair, not on the down alone.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        // The item goes to the current tab's window, since each tab's activity has its own options
        // menu.
        tabs.getCurrentActivity().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the user and password on the login screen and presses the login button. */
    static AndroidGPS login(String user, String password) throws Exception {
        AndroidGPS gps = Robolectric.buildActivity(AndroidGPS.class).setup().get();
        // the screen's notices come from a thread of its own: let them show before the login's messages
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UpdateCheckThread) {
                t.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        gps.usernameField.setText(user);
        gps.passwordField.setText(password);
        gps.loginButton.performClick();
        // Null when the login is refused before any request is made, as with no network, and then
        // nothing is joined.
        if (gps.workerThread != null) {
            gps.workerThread.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return gps;
    }

    /** Logs in and opens Tabs as the login does, with GPSService bound as the system would bind it. */
    static Tabs openTabs(String user, String password) throws Exception {
        AndroidGPS gps = login(user, password);
        Intent next = shadowOf(gps).getNextStartedActivity();
        assertNotNull("login did not open Tabs", next);
        assertEquals(Tabs.class.getName(), next.getComponent().getClassName());
        Intent serviceIntent = new Intent(RuntimeEnvironment.getApplication(), GPSService.class);
        // as on a device, the service starts when Tabs binds it (MainTabsHandler 1)
        ServiceController<GPSService> starter = Robolectric.buildService(GPSService.class, serviceIntent);
        GPSService service = starter.get();
        // Registered before Tabs is built, so its bindService gets this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GPSService.class), service.onBind(serviceIntent));
        Tabs tabs = Robolectric.buildActivity(Tabs.class, next).setup().get();
        // busSender is set once Tabs is bound. The service is created only after that, and then
        // waited on until it sets headMark.
        waitFor(() -> tabs.busSender != null);
        starter.create();
        waitFor(() -> service.headMark != 0);
        return tabs;
    }
}
