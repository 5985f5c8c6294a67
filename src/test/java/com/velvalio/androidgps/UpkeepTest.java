/*
 * Exercises the GPS service's upkeep in a live Tabs session for a one-vehicle user. It covers
 * requests held in sentPackets and resendQueue until answered, resending and failure toasts while
 * the UDP server stays silent, logging in again after a minute without data, and a full shutdown.
 * The tests drive the app through clicks and handler messages and poll the service's fields with
 * Host.waitFor.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class UpkeepTest {
    StandIns servers;
    Tabs tabs;
    GPSService service;
    MainMenu menu;

    /** The one-vehicle user's Tabs once its vehicle shows on the monitor tab. */
    @Before
    public void start() throws Exception {
        servers = Host.startServers();
        tabs = Host.openTabs("single", "single123");
        service = TabsTest.service(tabs);
        menu = (MainMenu) tabs.getLocalActivityManager().getActivity("tab_monitor");
        Host.waitFor(() -> "10001".equals(menu.busId));
    }

    @After
    public void stop() {
        // serviceStopsCleanlyWhenTabsEnds has already destroyed the service and closed its socket,
        // so this check keeps onDestroy from running a second time.
        if (!service.socket.isClosed()) service.onDestroy();
        servers.stop();
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void aRequestAnsweredBeforeItIsRecordedIsNotKeptForResending() throws Exception {
        Set<Object> recorded = ConcurrentHashMap.newKeySet(), answered = ConcurrentHashMap.newKeySet();
        // Because put stores only after the same key's remove has run or the wait has run out, an
        // answer can come before its record; the test passes only if no such answered request is
        // left in the map.
        service.sentPackets = new HashMap() { // a record waits up to half a second for its answer, as on a fast network
            @Override
            public Object put(Object key, Object value) {
                recorded.add(key);
                for (long end = System.currentTimeMillis() + 500; !answered.contains(key) && System.currentTimeMillis() < end;) {
                    LockSupport.parkNanos(1000000);
                }
                return super.put(key, value);
            }

            @Override
            public Object remove(Object key) {
                answered.add(key);
                return super.remove(key);
            }
        };
        tabs.getLocalActivityManager().getActivity("tab_map").findViewById(R.id.refresh).performClick();
        // Done once at least one request was recorded and every recorded key has also been removed
        // by its answer.
        Host.waitFor(() -> !recorded.isEmpty() && answered.containsAll(recorded));
        assertTrue(service.sentPackets.isEmpty());
    }

    @Test
    public void unansweredRequestsAreResentThreeTimesThenReported() throws Exception {
        servers.udp.setSilent(true);
        tabs.getLocalActivityManager().getActivity("tab_map").findViewById(R.id.refresh).performClick();
        Bundle findCar = new Bundle();
        findCar.putByte("type", (byte) 5);
        // What 7 with type 5 on the monitor tab's handler sends the find-car control, which
        // becomes the second pending request.
        Message control = menu.messageHandler.obtainMessage(7);
        control.setData(findCar);
        control.sendToTarget();
        Host.waitFor(() -> service.sentPackets.size() == 2);
        List<Long[]> waiting = new ArrayList<>();
        // resendQueue entries are Long[]: [0] is the key also used in sentPackets, [1] when the
        // entry is next due and [2] how many times it was resent. The queue is copied so that the
        // loop iterates a snapshot while the service's thread may change it.
        for (Object o : new ArrayList<>(service.resendQueue)) {
            if (service.sentPackets.containsKey(((Long[]) o)[0].toString())) waiting.add((Long[]) o);
        }
        assertEquals(2, waiting.size()); // the realtime request (0x03) and the control (0x05)
        Host.waitFor(() -> waiting.get(0)[2] > 0 && waiting.get(1)[2] > 0);
        Host.waitFor(() -> ShadowToast.showedToast("操作失败，请重试")
                && ShadowToast.showedToast("信号弱，操作不成功，请稍后再试或联系客服400-555-0100。"));
        assertEquals(3L, (long) waiting.get(0)[2]);
        assertEquals(3L, (long) waiting.get(1)[2]);
    }

    @Test
    public void aFailedResendDoesNotStopTheResending() throws Exception {
        // Waiting for an empty queue leaves the refresh's request as the only one the loop below
        // can find.
        Host.waitFor(() -> service.resendQueue.isEmpty()); // the start's requests were answered
        servers.udp.setSilent(true);
        String host = service.serverIp;
        // A bracket that never closes makes the host name unresolvable until the saved address is
        // put back.
        service.serverIp = "[unresolvable"; // the host lookup fails for a while
        tabs.getLocalActivityManager().getActivity("tab_map").findViewById(R.id.refresh).performClick();
        Host.waitFor(() -> service.sentPackets.size() == 1);
        Long[] waiting = null;
        for (Object o : new ArrayList<>(service.resendQueue)) {
            if (service.sentPackets.containsKey(((Long[]) o)[0].toString())) waiting = (Long[]) o;
        }
        waiting[1] = 0L; // due at the resend monitor's next poll, which fails
        // The 5.5 s sleep spans that poll; a resend that failed must leave the count at 0.
        Thread.sleep(5500);
        assertEquals(0L, (long) waiting[2]);
        service.serverIp = host;
        Long[] request = waiting;
        Host.waitFor(() -> request[2] > 0);
    }

    // Counts every recorded position broadcast (action businfo, msg 2) so far, so callers compare
    // a count taken before with one taken after.
    static int positions() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.velvalio.broadcast.businfo".equals(i.getAction()) && i.getIntExtra("msg", 0) == 2) n++;
        }
        return n;
    }

    @Test
    public void aMinuteOfSilenceLogsInAgainAndMonitoringResumes() throws Exception {
        servers.udp.setPushIntervalMillis(200);
        int id = service.headMark;
        Timer before = service.timer;
        servers.udp.setSilent(true);
        // Each poll pushes lastReceiveTime back to at least 61 s ago, since the service may still
        // move it forward; the wait ends when the service has set headMark to 0.
        Host.waitFor(() -> {
            service.lastReceiveTime = Math.min(service.lastReceiveTime, System.currentTimeMillis() - 61000);
            return service.headMark == 0;
        });
        servers.udp.setSilent(false);
        // Once the server answers again, the service must get the same headMark back and build a
        // new Timer.
        Host.waitFor(() -> service.headMark == id);
        assertNotSame(before, service.timer);
        int seen = positions();
        Host.waitFor(() -> positions() > seen + 2);
    }

    @Test
    public void serviceStopsCleanlyWhenTabsEnds() throws Exception {
        TabsTest.system().callActivityOnDestroy(tabs);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(tabs.serviceConnection));
        service.onDestroy(); // as the system does once the last client has unbound
        assertTrue(service.socket.isClosed());
        for (String name : new String[] { "receiveThread", "heartbeatThread" }) {
            Thread t = ReflectionHelpers.getField(service, name);
            // Each worker thread gets up to 7 s to end.
            t.join(7000);
            assertFalse(name, t.isAlive());
        }
        // java.util.Timer throws IllegalStateException from schedule once it has been cancelled,
        // so this proves the service cancelled its timer.
        assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
        assertEquals(0, shadowOf((NotificationManager) tabs.getSystemService("notification")).size());
    }
}
