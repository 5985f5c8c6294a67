/*
 * Runs the Tabs activity with its real TabHost and child activities, using the shadows listed in
 * @Config, against the local servers from Host.startServers. Each test logs in through
 * Host.openTabs and then drives the screens through list clicks, menu items, key events, dialog
 * buttons and broadcasts. It checks tab tags, dialogs, toasts, started intents and the GPSService
 * reached through tabs.busSender. Because the service runs its own threads, most checks poll with
 * Host.waitFor rather than assert at once.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class TabsTest {
    StandIns servers;
    Tabs tabs;

    @Before
    public void start() throws Exception {
        servers = Host.startServers();
    }

    @After
    public void stop() {
        if (tabs != null) service(tabs).onDestroy(); // its threads would outlive the test
        servers.stop();
    }

    static GPSService service(Tabs tabs) {
        // busSender must be a BusBinder, whose service field is the running GPSService. Otherwise
        // the cast throws.
        return ((BusBinder) tabs.busSender).service;
    }

    static Instrumentation system() {
        // The activity thread's Instrumentation lets a test pause and resume an activity as the
        // system would.
        return ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }

    static void key(Activity a, int code) {
        // A down and an up event make one press. Idling the main looper lets any dialog it opens
        // appear before returning.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        // Takes the next started intent off the queue, so each call sees a later start, or null
        // when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The fleet list once the start (MainTabsHandler 3) has come back to it; optionally clicks a row. */
    static ListView list(Tabs tabs, int click) throws Exception {
        // The start has run once the map tab's activity exists and the current tab is back on the
        // list.
        Host.waitFor(() -> tabs.getLocalActivityManager().getActivity("tab_map") != null
                && "tab_list".equals(tabs.tabHost.getCurrentTabTag()));
        ListView list = ((CompanyList) tabs.getCurrentActivity()).getListView();
        // The row index is also passed as the position and the id. A negative index clicks
        // nothing.
        if (click >= 0) list.performItemClick(list.getChildAt(click), click, click);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void monitorMenuWorksBeforeTheVehicleShows() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        // With the UDP server silent, the vehicle never shows on the monitor tab.
        servers.udp.setSilent(true);
        // A tabs broadcast with msg 4 and a BusId switches to the monitor tab.
        tabs.sendBroadcast(new Intent("com.velvalio.broadcast.tabs").putExtra("msg", 4).putExtra("BusId", "10001"));
        Host.waitFor(() -> "tab_monitor".equals(tabs.tabHost.getCurrentTabTag()));
        assertEquals("确定退出监控平台?", shadowOf(Host.menu(tabs, 3)).getMessage());
    }

    @Test
    public void severalVehiclesStartOnTheListAndAPickIsMonitored() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        // A fleet account gets four tabs. The single-vehicle account below gets three, with no
        // list.
        assertEquals(4, tabs.tabHost.getTabWidget().getTabCount());
        list(tabs, 3); // 渝B34567
        assertEquals("tab_monitor", tabs.tabHost.getCurrentTabTag());
        assertTrue(tabs.progressDialog.isShowing());
        Host.waitFor(() -> "10003".equals(service(tabs).monitorId) && !tabs.progressDialog.isShowing()); // shown: msg 6
    }

    @Test
    public void aPickBeforeTheServiceIsConnectedIsMonitoredOnceItIs() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        BusIdSender binder = tabs.busSender;
        // Drops the binder so the pick happens while disconnected. Reconnecting with the same
        // binder must still lead to monitoring 10003.
        tabs.serviceConnection.onServiceDisconnected(null);
        list(tabs, 3); // 渝B34567
        assertTrue(tabs.progressDialog.isShowing());
        tabs.serviceConnection.onServiceConnected(null, (IBinder) binder);
        Host.waitFor(() -> "10003".equals(service(tabs).monitorId) && !tabs.progressDialog.isShowing());
    }

    @Test
    public void oneVehicleHasNoListAndIsMonitoredAtOnce() throws Exception {
        tabs = Host.openTabs("single", "single123");
        Host.waitFor(() -> "10001".equals(service(tabs).monitorId));
        assertEquals(3, tabs.tabHost.getTabWidget().getTabCount());
        assertEquals("tab_monitor", tabs.tabHost.getCurrentTabTag());
    }

    @Test
    public void fleetListShowsStatusByIconAndColourIndentsByLevelAndFollowsPushes() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        ListView list = list(tabs, -1);
        // Waits until the UDP server has had 7 acks: the 5 statuses and 2 alarms sent at start.
        Host.waitFor(() -> servers.udp.ackCount() == 7); // 5 statuses and 2 alarms at start
        // Each row gives its list position, text, text colour, icon resource and left padding. The
        // padding grows by 25 per level: 0 for the company, 25 for the team, 50 for the vehicles.
        Object[][] rows = { { 0, "超前物流", Color.BLACK, R.drawable.house, 0 }, { 1, "二车队", Color.BLACK, R.drawable.folder, 25 },
                { 2, "渝C45678(离线)", Color.BLACK, R.drawable.car_black, 50 },
                { 3, "渝B34567(行驶)", Color.rgb(70, 206, 0), R.drawable.car_green, 50 },
                { 5, "渝A23456(熄火)", Color.RED, R.drawable.car_red, 50 },
                { 8, "渝D56789(停车)", Color.rgb(204, 102, 0), R.drawable.car_yellow, 50 } };
        for (Object[] r : rows) {
            View row = list.getAdapter().getView((Integer) r[0], null, list);
            TextView text = row.findViewById(R.id.text);
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals(r[1], text.getText().toString());
            assertEquals(r[2], text.getCurrentTextColor());
            assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor()); // dark names on a light list
            assertEquals(r[3], shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
            assertEquals(r[4], icon.getPaddingLeft());
        }
        // Status 96 pushed for 10001 must relabel row 6 and turn it grey.
        servers.udp.setStatus("10001", 96);
        View row = list.getChildAt(6);
        Host.waitFor(() -> ((TextView) row.findViewById(R.id.text)).getText().toString().equals("渝A12345(定位中)"));
        assertEquals(Color.LTGRAY, ((TextView) row.findViewById(R.id.text)).getCurrentTextColor());
        ImageView icon = row.findViewById(R.id.icon);
        assertEquals(R.drawable.car_gray, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        // The status push is acknowledged as well, making 8 acks.
        Host.waitFor(() -> servers.udp.ackCount() == 8);
    }

    @Test
    public void changePasswordChecksTheFieldsThenAsksTheServer() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        Host.menu(tabs, 1);
        AlertDialog d = tabs.changePasswordDialog;
        // Each try gives the old, new and repeated password and the toast it should end with. The
        // tries cover a mismatch, empty fields, a wrong old password, a server failure and then
        // success.
        String[][] tries = { { "fleet123", "new1", "new2", "两次输入的密码不一致" }, { "fleet123", "", "", "请输入密码" },
                { "wrong", "new1", "new1", "old password is wrong" }, { "fleet123", "new1", "new1", "操作失败，请重试" },
                { "fleet123", "new1", "new1", "密码修改成功" } };
        int[] fields = { R.id.password, R.id.newpassword, R.id.repassword };
        for (String[] t : tries) {
            // The message names the try whose dialog is not showing.
            assertTrue(t[3], d.isShowing()); // shown again after each refusal
            for (int i = 0; i < 3; i++) {
                ((EditText) d.findViewById(fields[i])).setText(t[i]);
            }
            // Only the fourth try makes ModifyPassword fail, and null clears the failure for the
            // others.
            servers.web.setFailing(t == tries[3] ? "ModifyPassword" : null); // the service fails once
            Host.click(d, AlertDialog.BUTTON_POSITIVE);
            Host.waitFor(() -> t[3].equals(ShadowToast.getTextOfLatestToast()) && !tabs.progressDialog.isShowing());
        }
        assertFalse(d.isShowing());
        // After the change, the old password no longer starts an activity and the new one does.
        assertNull(started(Host.login("fleet", "fleet123")));
        assertNotNull(started(Host.login("fleet", "new1")));
    }

    @Test
    public void callServiceAsksThenDials() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        // Menu item 2 asks first, and the positive button dials.
        Host.click(Host.menu(tabs, 2), AlertDialog.BUTTON_POSITIVE);
        Intent call = started(tabs);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://5550100123", call.getDataString());
    }

    @Test
    public void backKeyOnEveryTabAsksAndExitClearsNotificationsAndReturnsToLogin() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        list(tabs, 3);
        Host.waitFor(() -> "10003".equals(service(tabs).monitorId));
        // The alarm tab comes last, because its positive answer finishes Tabs. The other tabs
        // answer negative and stay open.
        for (String tag : new String[] { "tab_list", "tab_monitor", "tab_map", "tab_alarm" }) {
            tabs.tabHost.setCurrentTabByTag(tag);
            key(tabs, KeyEvent.KEYCODE_BACK);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(tag, "确定退出监控平台?", shadowOf(d).getMessage());
            Host.click(d, tag.equals("tab_alarm") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            assertEquals(tag, tag.equals("tab_alarm"), tabs.isFinishing());
        }
        NotificationManager notifications = (NotificationManager) tabs.getSystemService("notification");
        // Exiting leaves no notifications and starts the login activity AndroidGPS.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(AndroidGPS.class.getName(), started(tabs).getComponent().getClassName());
    }

    @Test
    public void exitFromTheMenuAsksFirst() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        list(tabs, -1);
        // The negative answer keeps Tabs open. The positive answer below finishes it.
        Host.click(Host.menu(tabs, 3), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(tabs.isFinishing());
        Host.click(Host.menu(tabs, 3), AlertDialog.BUTTON_POSITIVE);
        assertTrue(tabs.isFinishing());
        assertEquals(AndroidGPS.class.getName(), started(tabs).getComponent().getClassName());
    }

    @Test
    public void alarmNotificationTapBringsTabsBackOnTheAlarmTab() throws Exception {
        tabs = Host.openTabs("fleet", "fleet123");
        list(tabs, -1);
        // Notify with type 1 starts Tabs and finishes itself.
        Notify notify = Robolectric.buildActivity(Notify.class, new Intent(tabs, Notify.class).putExtra("type", 1)).create().get();
        Intent back = started(notify);
        assertEquals(Tabs.class.getName(), back.getComponent().getClassName());
        assertTrue(notify.isFinishing());
        // The switch to the alarm tab is seen only after Tabs is paused and resumed.
        system().callActivityOnPause(tabs);
        system().callActivityOnResume(tabs);
        assertEquals("tab_alarm", tabs.tabHost.getCurrentTabTag());
    }
}
