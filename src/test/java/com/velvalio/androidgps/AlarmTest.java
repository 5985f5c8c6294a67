/*
 * Checks AlarmList against running servers. Setup logs in as fleet through Host, then waits for
 * the alarm tab's activity, one listed alarm and 7 UDP acks. One test pushes a new alarm from the
 * UDP server and follows it to the list, the alarm tab title and the notification. The other feeds
 * Data maps straight into AlarmList's handler to test which alarms each vehicle type keeps.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.StandIns;

@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class AlarmTest {
    StandIns servers;
    Tabs tabs;
    AlarmList alarms;

    /** Fleet user's Tabs once the alarm kept on the server (10001 vibration) is listed. */
    @Before
    public void start() throws Exception {
        servers = Host.startServers();
        tabs = Host.openTabs("fleet", "fleet123");
        // The lambda both looks up and stores the alarm activity, so alarms is set once the wait
        // ends.
        Host.waitFor(() -> (alarms = (AlarmList) tabs.getLocalActivityManager().getActivity("tab_alarm")) != null
                && alarms.alarmSummaries.size() == 1 && servers.udp.ackCount() == 7);
    }

    @After
    public void stop() {
        TabsTest.service(tabs).onDestroy();
        servers.stop();
    }

    TextView title() {
        TabWidget w = tabs.tabHost.getTabWidget();
        // The alarm tab is the last tab, so its title view is the one read.
        return w.getChildAt(w.getTabCount() - 1).findViewById(android.R.id.title);
    }

    @Test
    public void pushedAlarmIsAckedListedCountedAndNotified() throws Exception {
        // The alarm tab is opened and then left, so the new alarm arrives while another tab shows
        // and is counted in the title.
        tabs.tabHost.setCurrentTabByTag("tab_alarm");
        tabs.tabHost.setCurrentTabByTag("tab_list");
        servers.udp.raiseAlarm("10002", 35, "90", "60");
        // One more list entry and one more ack show that the pushed alarm was both listed and
        // acknowledged.
        Host.waitFor(() -> alarms.alarmSummaries.size() == 2 && servers.udp.ackCount() == 8);
        String summary = (String) alarms.alarmSummaries.get(0);
        assertTrue(summary, summary.startsWith("渝A23456(熄火)  超速报警  "));
        // Index 0 is the newest alarm; its first child is the previous value followed by the new
        // one, here 60 and 90.
        assertEquals("60 90", alarms.getExpandableListAdapter().getChild(0, 0));
        assertTrue(alarms.getExpandableListAdapter().getChild(0, 1).toString()
                .startsWith("速度:0 KM/H  方向:正北 位置:重庆市重庆市江北区建新北路观音桥步行街 报警时间： 20"));
        assertEquals("报警(1)", title().getText().toString());
        assertEquals(Color.RED, title().getCurrentTextColor());
        Notification alarm = null;
        for (Notification n : shadowOf((NotificationManager) tabs.getSystemService("notification")).getAllNotifications()) {
            if ("渝A23456(熄火)  超速报警".equals(String.valueOf(n.tickerText))) alarm = n;
        }
        assertNotNull(alarm);
        assertTrue(shadowOf(alarm.contentIntent).isActivityIntent());
        Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(Notify.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("type", 0));
        // Coming back to the alarm tab resets the count to 0 and the title colour to white.
        tabs.tabHost.setCurrentTabByTag("tab_alarm");
        assertEquals("报警(0)", title().getText().toString());
        assertEquals(Color.WHITE, title().getCurrentTextColor());
    }

    // Calls handleMessage directly, so the alarm is handled before the call returns, with no
    // broadcast or queue in between.
    void alarm(String bus, int alarmId, String value, String previous) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("BusId", bus);
        data.put("Status", "83");
        data.put("AlarmId", alarmId);
        data.put("Time", "2026-01-02 03:04:05");
        data.put("Speed", 10);
        data.put("Angle", 90);
        data.put("Address", "a");
        data.put("AlarmVal", value);
        data.put("AlarmPreVal", previous);
        Bundle b = new Bundle();
        b.putSerializable("Data", data);
        Message m = alarms.handler.obtainMessage(1);
        m.setData(b);
        alarms.handler.handleMessage(m);
    }

    @Test
    public void type33ShowsOnlyItsAlarmsRepeatsAreDroppedValuesShowOnlyWhenBothGiven() throws Exception {
        // With the setup alarm, the kept 49 makes 2: the 35 and the repeated 49 add nothing.
        alarm("10001", 35, "90", "60"); // 10001 is type 33: speeding is not one of its alarms
        alarm("10001", 49, "b", "a");
        alarm("10001", 49, "b", "a");
        assertEquals(2, alarms.alarmSummaries.size());
        assertEquals("渝A12345(熄火)  持续振动报警  03:04:05", alarms.alarmSummaries.get(0));
        // Angle 90 reads as 正东, and the value line joins previous and current as "a b".
        assertEquals(Arrays.asList("a b", "速度:10 KM/H  方向:正东 位置:a 报警时间： 2026-01-02 03:04:05"), alarms.alarmDetails.get(0));
        alarm("10002", 35, "90", ""); // type 37: every alarm
        alarm("10002", 36, "", "60");
        assertEquals(4, alarms.alarmSummaries.size());
        // Each of the two newest alarms has only one child, since one of its two values is empty.
        assertEquals(1, ((List<?>) alarms.alarmDetails.get(0)).size());
        assertEquals(1, ((List<?>) alarms.alarmDetails.get(1)).size());
    }
}
