/*
 * Drives the login screen (AndroidGPS) through Host as a user would, against servers started once
 * for the class, and checks what follows: the fleet loaded into GPSData and Tabs opened, input and
 * refusal messages, start-up notices, the update download and install, the old-edition uninstall
 * prompt, the back key and the Bluetooth menu item. Tests that change server behaviour reset it in
 * finally, because every test in the class shares the same servers.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Host.openTabs builds Tabs, which runs its tab host under these shadows.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class LoginTest {
    // Static and shared across the class, so any behaviour a test switches on must be switched off
    // before the next test runs.
    static StandIns servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = Host.startServers();
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    // Reads the newest AlertDialog; if the step showed none, this is still the message from an
    // earlier step.
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginFillsTheFleetAndOpensTabsOverUdp() throws Exception {
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        GPSData app = (GPSData) tabs.getApplication();
        assertEquals("fleet", app.getUserInfo()[2]);
        // Five vehicles, as distinct from the company and group rows the bus list also holds.
        assertEquals(5, app.getVehicleDataMap().size());
        assertEquals("熄火", app.getStateMap().get("83"));
        assertEquals(4, tabs.tabHost.getTabWidget().getTabCount());
        Host.waitFor(() -> "tab_list".equals(tabs.tabHost.getCurrentTabTag()));
        // The login is remembered under "login": the user name is kept, and the password entry is
        // stored as an empty string, not as the typed one.
        SharedPreferences login = tabs.getSharedPreferences("login", 0);
        assertEquals("fleet", login.getString("username", null));
        assertEquals("", login.getString("pass", null));
    }

    @Test
    public void aRetryAfterTheVehicleListFailedGetsTheFleetOnce() throws Exception {
        // Only the vehicle-list web method fails, so the first login gets past the password check
        // and stops there.
        servers.web.setFailing("GetCompanyBusListString_Lite");
        AndroidGPS gps;
        try {
            gps = Host.login("fleet", "fleet123");
        } finally {
            servers.web.setFailing(null);
        }
        // The failed list load must not open Tabs.
        assertNull(shadowOf(gps).getNextStartedActivity());
        gps.loginButton.performClick();
        // The retry runs on workerThread; joining it and idling the looper lets its result reach
        // the screen.
        gps.workerThread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(gps).getNextStartedActivity());
        // Nine rows means the fleet was added once, with nothing left over from the failed
        // attempt.
        assertEquals(9, ((GPSData) gps.getApplication()).getBusList().size()); // 4 companies and groups, 5 vehicles
    }

    @Test
    public void badInputAndRefusalsShowTheirMessages() throws Exception {
        Host.login("", "x");
        assertEquals("请键入用户名", latestMessage());
        // A password of spaces only counts as empty.
        Host.login("fleet", "  ");
        assertEquals("请键入密码", latestMessage());
        AndroidGPS gps = Host.login("fleet", "wrong");
        // The refusal text comes from the server, so only its presence is checked.
        assertTrue(latestMessage(), latestMessage().length() > 0);
        assertNull(shadowOf(gps).getNextStartedActivity());
        Host.login("nobody", "x");
        assertNull(shadowOf(gps).getNextStartedActivity());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login stops before starting a worker thread.
        shadowOf(cm).setActiveNetworkInfo(null);
        gps = Host.login("fleet", "fleet123");
        assertTrue(latestMessage().startsWith("没有可用网络连接"));
        assertNull(gps.workerThread);
    }

    @Test
    public void startUpNoticesShowAsDialogs() throws Exception {
        Robolectric.buildActivity(AndroidGPS.class).setup();
        // Start-up notices arrive from a background thread, so the test waits until both have been
        // shown.
        Host.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals(servers.data.notices().get(0), shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
    }

    @Test
    public void newerVersionPromptsDownloadsAndInstalls() throws Exception {
        // Reports a version newer than the app's, which makes the login show an update prompt
        // instead of opening Tabs.
        servers.web.setLatestVersion(2);
        ProxySelector system = ProxySelector.getDefault();
        List<URI> onMainThread = new CopyOnWriteArrayList<>();
        // Records every URI requested from the main thread and hands each request to the previous
        // selector, so routing to the servers is unchanged.
        ProxySelector.setDefault(new ProxySelector() { // sees each web service request
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) onMainThread.add(uri);
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        try {
            AndroidGPS gps = Host.login("single", "single123");
            // An empty list proves the version check ran off the main thread.
            assertEquals("[]", onMainThread.toString()); // the update address is asked off the screen's thread
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本，请更新！", shadowOf(prompt).getMessage());
            assertNull(shadowOf(gps).getNextStartedActivity());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File apk = new File(gps.getFilesDir(), "CQGPS.apk");
            // The download runs in the background; peek leaves the install intent queued until it
            // has arrived.
            Host.waitFor(() -> {
                Intent install = shadowOf(gps).peekNextStartedActivity();
                return install != null && Intent.ACTION_VIEW.equals(install.getAction());
            });
            Intent install = shadowOf(gps).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
            assertTrue(apk.length() > 0);
            // the prompt was shown once: the next login goes through
            gps.loginButton.performClick();
            gps.workerThread.join(20000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Tabs.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the server's version and the proxy selector even if an assertion failed.
            servers.web.setLatestVersion(1);
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void oldEditionInstalledAsksToUninstallIt() {
        // Registers an installed package under the old edition's name; start-up finds it and asks
        // to remove it.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.velvalio.androidgps_sydedex";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
        AndroidGPS gps = Robolectric.buildActivity(AndroidGPS.class).setup().get();
        // Confirming turns into an ACTION_DELETE aimed at that package.
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent delete = shadowOf(gps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.velvalio.androidgps_sydedex", delete.getDataString());
    }

    @Test
    public void backKeyAsksThenLeaves() {
        AndroidGPS gps = Robolectric.buildActivity(AndroidGPS.class).setup().get();
        gps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the screen open; only the positive one finishes it.
        Host.click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(gps.isFinishing());
        gps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(gps.isFinishing());
    }

    @Test
    public void optionsMenuOpensBluetooth() {
        AndroidGPS gps = Robolectric.buildActivity(AndroidGPS.class).setup().get();
        // Options item id 4 opens the Bluetooth screen.
        shadowOf(gps).clickMenuItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Bluetooth.class.getName(), shadowOf(gps).getNextStartedActivity().getComponent().getClassName());
    }
}
