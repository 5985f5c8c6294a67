/*
 * Tests the monitor tab (MainMenu) with a user's actions: picking a vehicle in the list tab,
 * pressing grid buttons, confirming dialogs, and using the options menu for remote settings and
 * recharge. Each result is checked both on screen (dialog messages, toasts, state text, button
 * labels) and in the servers' vehicle records. The static helpers pick, press, shown and text are
 * also used by MapTest.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FleetData;
import standin.StandIns;

/** The monitor tab (MainMenu) against the stand-in servers. */
@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class MonitorTest {
    // Fresh servers for each test, since the tests change vehicle bits, settings and service
    // terms.
    StandIns servers;

    @Before
    public void start() throws Exception {
        servers = Host.startServers();
    }

    @After
    public void stop() {
        servers.stop();
    }

    static MainMenu monitor(Tabs tabs) {
        return (MainMenu) tabs.getLocalActivityManager().getActivity("tab_monitor");
    }

    /** Picks the vehicle in the list tab and waits until the monitor tab shows it. */
    static MainMenu pick(Tabs tabs, String busId) throws Exception {
        // The bus list mixes company and group rows with vehicles, so a vehicle's index in it is
        // its row position in the list tab.
        ArrayList<?> list = ((GPSData) tabs.getApplication()).getBusList();
        for (int i = 0; i < list.size(); i++) {
            if (((BusInfo) list.get(i)).getId().equals(busId)) {
                ((CompanyList) tabs.getLocalActivityManager().getActivity("tab_list")).getListView()
                        .performItemClick(null, i, i);
            }
        }
        // The monitor tab is created and updated asynchronously; waiting on its busId confirms
        // that the pick arrived.
        Host.waitFor(() -> monitor(tabs) != null && busId.equals(monitor(tabs).busId));
        return monitor(tabs);
    }

    static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.text)).getText().toString();
    }

    static View button(MainMenu m, int i) {
        // Child i of the grid is button i in layout order; the tests use 1 to 5.
        return ((GridView) m.findViewById(R.id.MenuGridView)).getChildAt(i);
    }

    /** Runs the action; the message of the dialog it opens, or null when none opens. */
    static String shown(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Compares identities, so an action that reshows the same dialog object counts as showing
        // none.
        return d == before ? null : shadowOf(d).getMessage().toString();
    }

    /** Presses grid button i; the message of the dialog it opens, or null when none opens. */
    static String press(MainMenu m, int i) {
        return shown(() -> button(m, i).findViewById(R.id.ItemImage).performClick());
    }

    static void waitToast(String text) throws Exception {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickedVehicleShowsItsState() throws Exception {
        // The state text is plate and state with the service term, then speed, direction and time,
        // then lock states, then the address.
        MainMenu m = pick(Host.openTabs("fleet", "fleet123"), "10001");
        String t = text(m);
        assertTrue(t, t.startsWith("渝A12345(熄火) 服务期限2027-03-31\n0 KM/H 正北 20"));
        assertTrue(t, t.endsWith("\n刹车:正常 中控:上锁 车门:关 引擎:解锁\n重庆市重庆市渝中区民族路解放碑"));
        // the app's own broadcasts reach its receivers only from apps signed as it is
        Set<String> actions = new HashSet<>();
        // Every receiver the app registers must require the app's broadcast permission.
        for (ShadowApplication.Wrapper w : shadowOf(m.getApplication()).getRegisteredReceivers()) {
            actions.add(w.intentFilter.getAction(0));
            assertEquals(w.intentFilter.getAction(0), "com.velvalio.androidgps.permission.BROADCAST", w.broadcastPermission);
        }
        assertEquals(actions.toString(), 6, actions.size()); // businfo, tabs, status, map, alarm, service
        // Signature protection limits senders to apps signed with the same key.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, m.getPackageManager()
                .getPermissionInfo("com.velvalio.androidgps.permission.BROADCAST", 0).protectionLevel);
    }

    @Test
    public void confirmedCommandsGoToTheServerAndShowTheirResults() throws Exception {
        MainMenu m = pick(Host.openTabs("fleet", "fleet123"), "10001");
        // button, its question, the result toast, the state shown, the server's engine and central lock bits
        String[][] steps = { { "1", "若当地信号弱可能会影响功能操作，请谨慎使用。", "引擎锁已上锁", "引擎:上锁", "4 2" },
                { "4", "引擎锁确定要解锁?", "引擎锁已解锁", "引擎:解锁", "0 2" },
                { "5", "中控锁确定要解锁?", "中控锁已解锁", "中控:解锁", "0 0" } };
        for (String[] c : steps) {
            assertEquals(c[1], press(m, Integer.parseInt(c[0])));
            Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            waitToast(c[2]);
            assertTrue(text(m), text(m).contains(c[3]));
            FleetData.Vehicle v = servers.data.vehicle("10001");
            // Both bits are masked so only the engine lock (statusBits 4) and the central lock
            // (lineBits 2) are compared; the first step sets the engine lock, and the next two
            // clear the engine and then the central lock.
            assertEquals(c[4], (v.statusBits & 4) + " " + (v.lineBits & 2));
        }
    }

    @Test
    public void remoteSettingGoesToTheServerAndShowsItsToast() throws Exception {
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        pick(tabs, "10001");
        // Menu 6 and 7 are two remote settings: confirming writes 1 to setting 9, and declining
        // writes 0 to setting 10.
        Host.menu(tabs, 6);
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitToast("振动报警转向灯闪烁已开启");
        assertEquals(1, (int) servers.data.vehicle("10001").settings.get(9));
        Host.menu(tabs, 7);
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitToast("锁中控喇叭鸣叫已关闭");
        assertEquals(0, (int) servers.data.vehicle("10001").settings.get(10));
    }

    @Test
    public void rechargeWithEmptyThenBadThenGoodCard() throws Exception {
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        MainMenu m = pick(tabs, "10002");
        Host.menu(tabs, 16);
        // Menu 16 opens the recharge dialog, which is shown for the picked vehicle's plate.
        Host.waitFor(() -> m.busDialog.isShowing());
        assertEquals("渝A23456", ((TextView) m.rechargeView.findViewById(R.id.txt_busno)).getText().toString());
        String[][] tries = { { "", "", "请输入卡号、密码" }, { "88000001", "222222", "wrong card password" },
                { "88000001", "111111", "操作失败，请重试" }, { "88000001", "111111", "充值成功！渝A23456服务期延长至2027-07-30" } };
        for (String[] c : tries) {
            ((EditText) m.rechargeView.findViewById(R.id.cardno)).setText(c[0]);
            ((EditText) m.rechargeView.findViewById(R.id.password)).setText(c[1]);
            // Compares by reference: only the third try, with the correct card and password, hits
            // a failing web method, and the fourth repeats it with the service back.
            servers.web.setFailing(c == tries[2] ? "CZ" : null); // the service fails once
            Host.click(m.busDialog, DialogInterface.BUTTON_POSITIVE);
            waitToast(c[2]);
            // The dialog stays open for every failure and closes only on success.
            assertEquals(c != tries[3], m.busDialog.isShowing());
            // The progress dialog may not exist if the input was rejected before sending; when it
            // exists, it must be closed.
            if (m.progressDialog != null) assertFalse(m.progressDialog.isShowing());
        }
        // A successful recharge updates the service term shown on the monitor tab.
        assertTrue(text(m), text(m).startsWith("渝A23456(熄火) 服务期限2027-07-30"));
    }

    @Test
    public void demoAccountOnlyGetsTheNotice() throws Exception {
        Tabs tabs = Host.openTabs("demo", "demo");
        // The demo account opens with vehicle 20001 already monitored, with no pick needed.
        Host.waitFor(() -> monitor(tabs) != null && "20001".equals(monitor(tabs).busId));
        MainMenu m = monitor(tabs);
        for (int i = 1; i < 7; i++) {
            if (i < 6) {
                assertEquals(m.getString(R.string.AD_Info), press(m, i));
            } else {
                // The sixth action is the remote setting from the menu, whose notice appears only
                // after it is confirmed.
                Host.menu(tabs, 6);
                Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
                Host.waitFor(() -> m.getString(R.string.AD_Info).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            Host.click(notice, DialogInterface.BUTTON_POSITIVE);
            Host.waitFor(() -> !notice.isShowing());
            // nothing is sent: no progress dialog of a command follows the notice
            assertEquals(notice, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void userWithoutRightsGetsTheRightMessages() throws Exception {
        // This account lacks the lock rights: four buttons refuse, and button 3 still asks its
        // question.
        MainMenu m = pick(Host.openTabs("viewer", "viewer123"), "10001");
        String[] messages = { "本账号没有引擎锁上锁权限！", "本账号没有中控锁上锁权限！", "确定要寻车?", "本账号没有引擎锁解锁权限！",
                "本账号没有中控锁解锁权限！" };
        for (int i = 1; i < 6; i++) {
            assertEquals(messages[i - 1], press(m, i));
        }
    }

    @Test
    public void terminalTypeAndIgnitionDecideLabelsAndButtons() throws Exception {
        // Set before login so the fleet loads with 10004 at status 83, which lets its oil-line
        // buttons ask for confirmation while those of 10005 are refused.
        servers.data.setStatus("10004", 83);
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        String ignition = "必须在熄火状态下才能执行此操作！";
        // vehicle, start of its third text line, button labels 1 and 4, then what buttons 1 to 5 show
        String[][] cases = {
                { "10003", "刹车:", "引擎锁上锁", "引擎锁解锁", ignition, "中控锁确定要上锁?", "确定要寻车?", ignition,
                        "中控锁确定要解锁?" },
                { "10002", "引擎:解锁\n", "引擎锁上锁", "引擎锁解锁", "若当地信号弱可能会影响功能操作，请谨慎使用。", null, null,
                        "引擎锁确定要解锁?", null },
                { "10005", "重庆市", "切断油路", "恢复油路", ignition, null, null, ignition, null },
                { "10004", "重庆市", "切断油路", "恢复油路", "确定要切断油路?", null, null, "确定要恢复油路?", null } };
        for (String[] c : cases) {
            MainMenu m = pick(tabs, c[0]);
            // Labels depend on the vehicle and change after the pick, so the test waits for button
            // 1's label before reading the rest.
            Host.waitFor(() -> c[2].equals(((TextView) button(m, 1).findViewById(R.id.ItemText)).getText().toString()));
            assertEquals(c[3], ((TextView) button(m, 4).findViewById(R.id.ItemText)).getText().toString());
            // Splits off the first two lines and checks only how the third line starts, since its
            // content depends on the terminal type.
            assertTrue(text(m), text(m).split("\n", 3)[2].startsWith(c[1]));
            for (int i = 1; i < 6; i++) {
                assertEquals(c[0] + " button " + i, c[3 + i], press(m, i));
            }
            // the options menu: remote settings for type 33 only, recharge for 33 and 37
            assertEquals(c[0], c[0].equals("10003"), shown(() -> Host.menu(tabs, 6)) != null);
            Host.menu(tabs, 16);
            // A condition that is always true idles the main looper once, letting the menu
            // action's dialog show.
            Host.waitFor(() -> true);
            // The recharge dialog opens only for the vehicles whose button labels are about the
            // engine lock.
            assertEquals(c[0], c[2].startsWith("引擎"), m.busDialog.isShowing());
            // Dismissed every time so the next case starts with no dialog open.
            m.busDialog.dismiss();
        }
    }
}
