/*
 * Drives the Bluetooth screen end to end under Robolectric. The Link shadow joins each socket to
 * the BluetoothDeviceStandIn registered in cars at the device's address, and saved writes a car's
 * row into the bluetooth.sqlite table the app reads. Helpers press grid cells, open the screen
 * Bluetooth started for a result, hand its result back and wait for the connected title. Tests
 * cover finding and naming a new unit, paired units, commands, settings edits, switching cars, a
 * lost link and the ending of reader threads.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import standin.BluetoothDeviceStandIn;

@RunWith(AppTestRunner.class)
@Config(shadows = BluetoothTest.Link.class)
public class BluetoothTest {
    /**
     * A and B are the two unit addresses used across the tests.
     */
    static final String A = "00:11:22:33:44:55", B = "00:11:22:33:44:66";
    /**
     * Keyed by device address and read on every socket connect; static so the Link shadow can
     * reach it.
     */
    static final Map<String, BluetoothDeviceStandIn> cars = new ConcurrentHashMap<>();
    Bluetooth bt;
    ShadowActivity.IntentForResult asked;

    /** The car's unit takes the RFCOMM connection: the socket's far ends go to the stand-in at that address. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {
        @RealObject BluetoothSocket socket;

        @Implementation
        protected void connect() throws IOException {
            super.connect();
            // An address with no registered car fails the connect as out of range; otherwise the
            // car is joined to the socket's two stream ends.
            BluetoothDeviceStandIn car = cars.get(socket.getRemoteDevice().getAddress());
            if (car == null) {
                throw new IOException("out of range");
            }
            car.attach(getOutputStreamSink(), getInputStreamFeeder());
        }
    }

    @After
    public void leave() {
        // Back goes through the screen's own exit path, unless the screen is already finishing.
        if (bt != null && !bt.isFinishing()) {
            bt.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /** A car unit in range, saved on the phone as a user would have saved it. */
    static BluetoothDeviceStandIn saved(String address, String busNo, String account, String password) {
        // Writes to the same database file name the Bluetooth screens use, so the car is already
        // known when the screen opens.
        new BusDatabaseHelper(RuntimeEnvironment.getApplication(), "bluetooth.sqlite").getWritableDatabase().execSQL(
                "INSERT INTO bluetooth (deviceid,busno,username,password) VALUES (?,?,?,?)",
                new Object[] { address, busNo, account, password });
        BluetoothDeviceStandIn car = new BluetoothDeviceStandIn(account, password);
        cars.put(address, car);
        return car;
    }

    Bluetooth open(Intent intent) throws Exception {
        // setup takes the screen through create, start and resume before it is returned.
        bt = Robolectric.buildActivity(Bluetooth.class, intent).setup().get();
        return bt;
    }

    void connected(String title) throws Exception {
        // Both the connected state and the exact title must hold; the title carries the saved bus
        // number, or nothing when none is known.
        Host.waitFor(() -> bt.connector.getState() == BluetoothChatService.STATE_CONNECTED
                && title.equals(bt.titleView.getText().toString()));
    }

    void press(int position, boolean longPress) {
        GridView grid = (GridView) bt.findViewById(R.id.MenuGridView);
        if (longPress) {
            grid.getChildAt(position).findViewById(R.id.ItemImage).performLongClick();
        } else {
            grid.getChildAt(position).findViewById(R.id.ItemImage).performClick();
        }
        // Idling the main looper runs whatever the press posted, such as handler messages and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String text) throws Exception {
        Host.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The screen the Bluetooth screen opened for a result. */
    <T extends Activity> T asked(Class<T> type) {
        asked = shadowOf(bt).getNextStartedActivityForResult();
        // Fails unless the next screen started for a result is of the expected class; that screen
        // is then built from the same intent.
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked.intent).setup().get();
    }

    /** That screen closed: its result goes back to the Bluetooth screen. */
    void answered(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The screen must have finished, and its result code and intent are delivered to the
        // Bluetooth screen as the system would.
        shadowOf(bt).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(Activity screen, int id, int row) {
        ListView list = (ListView) screen.findViewById(id);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void newDeviceIsFoundConnectedAndNamed() throws Exception {
        BluetoothDeviceStandIn car = new BluetoothDeviceStandIn("car01", "pw01");
        cars.put(A, car);
        AndroidGPS gps = Robolectric.buildActivity(AndroidGPS.class).setup().get();
        // Menu item 4 on the login screen starts the Bluetooth screen, which with no saved car
        // asks straight away for a device search.
        shadowOf(gps).clickMenuItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        open(shadowOf(gps).getNextStartedActivity());
        DeviceListActivity list = asked(DeviceListActivity.class);
        list.findViewById(R.id.button_scan).performClick();
        assertTrue(bt.bluetoothAdapter.isDiscovering());
        BluetoothDevice device = bt.bluetoothAdapter.getRemoteDevice(A);
        shadowOf(device).setName("CAR-UNIT");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        pick(list, R.id.new_devices, 0);
        answered(list);
        // Connected with an empty bus number, since the device is not saved yet; that also opens
        // the item screen for naming it.
        connected("已连接: ");
        BluetoothItemActivity item = asked(BluetoothItemActivity.class);
        ((EditText) item.findViewById(R.id.title)).setText("沪A-1");
        ((EditText) item.findViewById(R.id.account)).setText("Car01");
        ((EditText) item.findViewById(R.id.password)).setText("pw01");
        item.findViewById(R.id.button_scan).performClick();
        answered(item);
        connected("已连接: 沪A-1");
        Cursor row = bt.dbHelper.getReadableDatabase().rawQuery("SELECT busno,username FROM bluetooth WHERE deviceid=?",
                new String[] { A });
        assertTrue(row.moveToFirst());
        // The account typed as Car01 is stored as car01.
        assertEquals("沪A-1 car01", row.getString(0) + " " + row.getString(1));
        press(0, true);
        // A long press on cell 0 has to reach the car and lock its doors.
        Host.waitFor(car::doorsLocked);
    }

    @Test
    public void pairedUnitIsOfferedBesideFoundOnes() throws Exception {
        cars.put(A, new BluetoothDeviceStandIn("car01", "pw01"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(A), found = adapter.getRemoteDevice(B);
        shadowOf(paired).setName("CAR-PAIRED");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(found).setName("CAR-NEW");
        shadowOf(adapter).setBondedDevices(Set.of(paired));
        open(null);
        DeviceListActivity list = asked(DeviceListActivity.class);
        list.findViewById(R.id.button_scan).performClick();
        // The paired unit is broadcast as found too, yet it appears only once, ahead of the new
        // one.
        for (BluetoothDevice d : new BluetoothDevice[] { paired, found }) {
            list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) list.findViewById(R.id.new_devices);
        assertEquals(2, rows.getCount());
        assertEquals("CAR-PAIRED\n" + A, rows.getItemAtPosition(0));
        assertEquals("CAR-NEW\n" + B, rows.getItemAtPosition(1));
        pick(list, R.id.new_devices, 0);
        answered(list);
        connected("已连接: ");
        asked(BluetoothItemActivity.class);
    }

    @Test
    public void longPressSendsCommandAndReportsAnswer() throws Exception {
        BluetoothDeviceStandIn car = saved(A, "沪A-1", "car01", "pw01");
        open(null);
        connected("已连接: 沪A-1");
        press(2, true);
        // Cell 2 sends the engine lock, and the reply shows as the 引擎锁上锁成功 toast.
        toast("引擎锁上锁成功");
        assertTrue(car.engineLocked());
        BluetoothChatService service = bt.connector;
        TabsTest.system().callActivityOnDestroy(bt); // the system ends the screen, without the back key
        // The service must still reach STATE_NONE with no reader thread left.
        Host.waitFor(() -> service.getState() == BluetoothChatService.STATE_NONE && readers(service) == 0);
    }

    @Test
    public void shortPressShowsLongPressHint() throws Exception {
        open(null);
        press(1, false);
        assertEquals("执行指令请长按1秒", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanFindingNothingOffersNoDevice() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        // Scanning sets the title to 正在搜索..., and the finished broadcast restores 选择蓝牙设备.
        assertEquals("正在搜索...", list.getTitle().toString());
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择蓝牙设备", list.getTitle().toString());
        pick(list, R.id.new_devices, 0);
        // With no devices found, picking row 0 does nothing and the list screen stays open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void settingsEditSwitchDeleteAndAdd() throws Exception {
        saved(A, "沪A-1", "car01", "pw01");
        BluetoothDeviceStandIn other = saved(B, "沪B-2", "car02", "pw02");
        open(null);
        connected("已连接: 沪A-1");
        press(5, true);
        BusListActivity list = asked(BusListActivity.class);
        pick(list, R.id.save_devices, 0);
        answered(list);
        DeviceActivity device = asked(DeviceActivity.class);
        EditText name = (EditText) device.findViewById(R.id.title);
        assertEquals("沪A-1", name.getText().toString());
        // A blank name is refused with a toast, and the screen stays open.
        name.setText(" ");
        device.findViewById(R.id.button_save).performClick();
        assertEquals("请填写所有设置参数", ShadowToast.getTextOfLatestToast());
        assertFalse(device.isFinishing());
        name.setText("沪A-9");
        device.findViewById(R.id.button_save).performClick();
        answered(device);
        // The renamed car reconnects under its new bus number.
        connected("已连接: 沪A-9");

        press(5, true);
        list = asked(BusListActivity.class);
        assertEquals("沪A-9\n" + A, ((ListView) list.findViewById(R.id.save_devices)).getItemAtPosition(0));
        pick(list, R.id.save_devices, 1);
        answered(list);
        device = asked(DeviceActivity.class);
        device.findViewById(R.id.button_save).performClick();
        answered(device);
        connected("已连接: 沪B-2");
        // Saving the second car connects to it; links counts exactly one connection to it.
        assertEquals(1, other.links());

        press(5, true);
        list = asked(BusListActivity.class);
        pick(list, R.id.save_devices, 0);
        answered(list);
        device = asked(DeviceActivity.class);
        // Delete asks for confirmation first; confirming finishes the screen with its result.
        device.findViewById(R.id.button_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除该车辆?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answered(device);

        press(5, true);
        list = asked(BusListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.save_devices);
        assertEquals(1, rows.getCount());
        assertEquals("沪B-2\n" + B, rows.getItemAtPosition(0));
        // The scan button on the saved list leads back to device search.
        list.findViewById(R.id.button_scan).performClick();
        answered(list);
        asked(DeviceListActivity.class);
    }

    /** Settings (button 5): opens a saved car and saves it unchanged, which connects to it. */
    void switchTo(int row, String title) throws Exception {
        press(5, true);
        BusListActivity list = asked(BusListActivity.class);
        pick(list, R.id.save_devices, row);
        answered(list);
        DeviceActivity device = asked(DeviceActivity.class);
        device.findViewById(R.id.button_save).performClick();
        answered(device);
        connected(title);
    }

    static long readers(BluetoothChatService service) {
        // Counts live ReadThread threads that belong to this service.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof ReadThread && ((ReadThread) t).service == service).count();
    }

    @Test
    public void switchingCarsLeavesOneReaderForTheAnswers() throws Exception {
        BluetoothDeviceStandIn car = saved(A, "沪A-1", "car01", "pw01");
        saved(B, "沪B-2", "car02", "pw02");
        open(null);
        connected("已连接: 沪A-1");
        BluetoothChatService service = bt.connector;
        // Three round trips between the cars must leave exactly one reader, and it must still
        // deliver both replies.
        for (int i = 0; i < 3; i++) {
            switchTo(1, "已连接: 沪B-2");
            switchTo(0, "已连接: 沪A-1");
        }
        Host.waitFor(() -> readers(service) == 1);
        press(2, true);
        toast("引擎锁上锁成功");
        press(3, true);
        toast("引擎锁解锁成功");
        assertFalse(car.engineLocked());
        bt.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving with back ends the last reader.
        Host.waitFor(() -> readers(service) == 0);
    }

    @Test
    public void lostConnectionIsReportedAndReconnectedWhenBluetoothIsBack() throws Exception {
        BluetoothDeviceStandIn car = saved(A, "沪A-1", "car01", "pw01");
        open(null);
        connected("已连接: 沪A-1");
        press(2, true);
        Host.waitFor(car::engineLocked);
        // Bluetooth is switched off before the car drops, so the first reconnect attempts fail.
        shadowOf(bt.bluetoothAdapter).setEnabled(false);
        car.drop();
        toast("设备连接已断开");
        Host.waitFor(() -> bt.reconnectCount == 2); // a failed try returns to listening, then tries again
        shadowOf(bt.bluetoothAdapter).setEnabled(true);
        connected("已连接: 沪A-1");
        // A second link shows the car was reached again, and unlocking still works over it.
        assertEquals(2, car.links());
        press(3, true);
        Host.waitFor(() -> !car.engineLocked());
    }
}
