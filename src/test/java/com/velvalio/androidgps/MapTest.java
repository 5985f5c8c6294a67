/*
 * Exercises the map tab (ABCMap) once Tabs is open: position pushes move the marker and grow the
 * track, the marker image follows the vehicle's status, the hint hides after a delay, refresh asks
 * for a new position, and the display dialog keeps its two modes exclusive. Private overlay state
 * is read by reflection, and MonitorTest.pick selects the vehicle through the list tab.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import standin.StandIns;

/** The map tab (ABCMap) against the stand-in servers. */
@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class MapTest {
    // Fresh servers for each test, so push intervals and vehicle statuses set by one test do not
    // leak into the next.
    StandIns servers;

    @Before
    public void start() throws Exception {
        servers = Host.startServers();
    }

    @After
    public void stop() {
        servers.stop();
    }

    static ABCMap map(Tabs tabs) {
        return (ABCMap) tabs.getLocalActivityManager().getActivity("tab_map");
    }

    static List<GeoPoint> track(ABCMap map) {
        // The overlay's private list of track points; its size counts the positions received since
        // the vehicle was picked.
        return ReflectionHelpers.getField(map.routeOverlay, "points");
    }

    static String title(ABCMap map) {
        List<OverlayItem> items = ReflectionHelpers.getField(map.routeOverlay, "items");
        // The overlay must hold exactly one marker, the picked vehicle's.
        assertEquals(1, items.size());
        return items.get(0).getTitle();
    }

    static int marker(ABCMap map) {
        List<OverlayItem> items = ReflectionHelpers.getField(map.routeOverlay, "items");
        // Resolves the marker back to the drawable resource its bitmap was made from.
        return shadowOf(((BitmapDrawable) items.get(0).getMarker(0)).getBitmap()).getCreatedFromResId();
    }

    static int hint(ABCMap map) {
        return map.findViewById(R.id.text).getVisibility();
    }

    @Test
    public void positionUpdatesMoveTheMarkerAndExtendTheTrack() throws Exception {
        // Pushes every 300 ms, so the track grows past two points quickly.
        servers.udp.setPushIntervalMillis(300);
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        MonitorTest.pick(tabs, "10003");
        ABCMap map = map(tabs);
        Host.waitFor(() -> track(map).size() > 2);
        assertEquals("渝B34567(行驶)", title(map));
        List<GeoPoint> track = track(map);
        // The map keeps its centre on the newest track point.
        assertEquals(track.get(track.size() - 1), map.mapView.getCenter());
        assertTrue(MonitorTest.text(map), MonitorTest.text(map).startsWith("渝B34567(行驶)\n60 KM/H 正东 "));
        // A ten-minute interval in effect stops pushes, so the next vehicle's track cannot grow
        // during the checks.
        servers.udp.setPushIntervalMillis(600000);
        MonitorTest.pick(tabs, "10001");
        Host.waitFor(() -> "渝A12345(熄火)".equals(title(map)));
        // Picking another vehicle starts a new track from a single point.
        assertEquals(1, track(map).size());
        assertEquals(View.VISIBLE, hint(map));
        // 4900 ms plus 100 ms on the looper clock: the hint is still visible just before 5 s and
        // gone at 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, hint(map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, hint(map));
        tabs.tabHost.setCurrentTabByTag("tab_map");
        // Showing the map tab again brings the hint back.
        Host.waitFor(() -> hint(map) == View.VISIBLE);
    }

    @Test
    public void markerShowsTheVehiclesStatus() throws Exception {
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        ABCMap map = map(tabs);
        MonitorTest.pick(tabs, "10003");
        Host.waitFor(() -> "渝B34567(行驶)".equals(title(map)));
        assertEquals(R.drawable.car_green, marker(map));
        // Status 81 is pushed over UDP, and both the title and the marker change without a new
        // pick.
        servers.udp.setStatus("10003", 81); // pushed: the car parks
        Host.waitFor(() -> "渝B34567(停车)".equals(title(map)));
        assertEquals(R.drawable.car_yellow, marker(map));
        MonitorTest.pick(tabs, "10004");
        Host.waitFor(() -> "渝C45678(离线)".equals(title(map)));
        assertEquals(R.drawable.car_black, marker(map));
    }

    /** How many 0x03 (realtime position) replies the service has received. */
    static long realtimeReplies() {
        // Counts "gps_proto" log lines whose message is exactly "3", so it reads the service's log
        // rather than its state.
        return ShadowLog.getLogsForTag("gps_proto").stream().filter(l -> l.msg.equals("3")).count();
    }

    @Test
    public void refreshButtonRequestsThePositionAgain() throws Exception {
        Tabs tabs = Host.openTabs("single", "single123");
        // The single-vehicle account is monitored on its own, so one reply arrives before the
        // button is touched.
        Host.waitFor(() -> map(tabs) != null && realtimeReplies() == 1);
        map(tabs).findViewById(R.id.refresh).performClick();
        // the service drops the reply for a vehicle already monitored; the stand-in's answer shows the request
        Host.waitFor(() -> realtimeReplies() == 2);
    }

    @Test
    public void displayDialogKeepsTheTwoChoicesExclusive() throws Exception {
        // Menu item 20 on the map tab opens the display dialog.
        Tabs tabs = Host.openTabs("single", "single123");
        tabs.tabHost.setCurrentTabByTag("tab_map");
        ABCMap map = map(tabs);
        // picks: the items clicked in the dialog, the button pressed, then the map's expected modes
        Object[][] picks = { { new int[] { 0, 1 }, DialogInterface.BUTTON_POSITIVE, false, true },
                { new int[] { 0 }, DialogInterface.BUTTON_POSITIVE, true, false },
                { new int[] { 1 }, DialogInterface.BUTTON_NEGATIVE, true, false } };
        for (Object[] p : picks) {
            Host.menu(tabs, 20);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Clicking item 0 and then item 1 must leave only item 1 checked, which is what the
            // first row expects.
            for (int i : (int[]) p[0]) {
                d.getListView().performItemClick(null, i, i);
            }
            // Whatever was clicked, exactly one choice stays checked.
            assertEquals(1, d.getListView().getCheckedItemCount());
            d.getButton((int) p[1]).performClick();
            // The dialog closes asynchronously, so the modes are read only after it is gone.
            Host.waitFor(() -> !d.isShowing());
            // The third row presses the negative button after picking item 1 and expects the modes
            // from the second row, so cancelling changes nothing.
            assertEquals(p[2], map.mapView.isFirst());
            assertEquals(p[3], map.mapView.isSecond());
        }
    }
}
