/*
 * Lists Bluetooth devices, and the scan button starts a discovery through doDiscovery.
 * BluetoothDiscoveryReceiver gets the found and finished broadcasts. Rows in newDevicesAdapter are
 * name-newline-address strings, with bonded devices added in onCreate before any scan.
 * DeviceItemClickListener handles the choice, and onDestroy stops discovery and unregisters the
 * receiver.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * 搜索蓝牙设备并选择一个，选中设备的地址作为结果返回
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	BluetoothAdapter bluetoothAdapter;
	SQLiteDatabase database;
	final BusDatabaseHelper dbHelper = new BusDatabaseHelper(this, "bluetooth.sqlite");
	ArrayAdapter newDevicesAdapter;
	private final BluetoothDiscoveryReceiver receiver = new BluetoothDiscoveryReceiver(this);

	/** 开始搜索设备 */
	static void doDiscovery(DeviceListActivity activity) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setTitle("正在搜索...");
		// A running discovery is cancelled before starting again, so pressing scan twice restarts
		// it.
		if (activity.bluetoothAdapter.isDiscovering()) {
			activity.bluetoothAdapter.cancelDiscovery();
		}
		activity.bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// The result defaults to cancelled, so leaving without a choice returns no device.
		setResult(Activity.RESULT_CANCELED);
		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanButtonClickListener(this));
		newDevicesAdapter = new ArrayAdapter(this, R.layout.devicename);
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(new DeviceItemClickListener(this));
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 已配对的设备搜索时不再列出，先列在这里
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			// Each row is the device name, a newline, then its address.
			newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getDefaultAdapter returns null where there is no Bluetooth hardware, so the guard avoids
		// calling cancelDiscovery on null.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(receiver);
	}
}
