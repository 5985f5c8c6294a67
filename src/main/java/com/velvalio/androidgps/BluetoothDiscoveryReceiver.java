/*
 * Fills the device list activity's new-devices adapter while Bluetooth discovery runs, then resets
 * the spinner and title when discovery ends. Each found device that is not paired becomes one row
 * "name\naddress", the shape DeviceItemClickListener reads back by taking the last 17 characters.
 */
package com.velvalio.androidgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙设备搜索广播接收器.
 * 
 */
final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    final DeviceListActivity activity;

    BluetoothDiscoveryReceiver(final DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            final BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Skip devices that are already paired
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // Paired devices are left out here. A device whose name is null still gets a row,
                // and the row text starts with "null".
                activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
            // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.select_device);
            // The placeholder row is added only when discovery produced no rows at all.
            if (activity.newDevicesAdapter.getCount() == 0) {
                final String noDevices = activity.getResources().getText(
                        R.string.none_found).toString();
                activity.newDevicesAdapter.add(noDevices);
            }
        }
    }
}
