/*
 * Button listener that passes every click to DeviceActivity.saveDevice for its activity, ignoring
 * which view was clicked.
 */
package com.velvalio.androidgps;

import android.view.View;

/**
 * DeviceActivity按钮点击监听.
 * 
 */
final class DeviceActivityClickListener implements View.OnClickListener {
    final DeviceActivity activity;

    DeviceActivityClickListener(final DeviceActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {
        DeviceActivity.saveDevice(activity);
    }
}
