/*
 * Button listener that passes every click to DeviceActivity.confirmDelete for the stored activity,
 * ignoring which view was clicked.
 */
package com.velvalio.androidgps;

import android.view.View;

/**
 * DeviceActivity按钮点击监听.
 * 
 */
final class DeviceActivityResetListener implements View.OnClickListener {
    final DeviceActivity activity;

    DeviceActivityResetListener(final DeviceActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View v) {

        DeviceActivity.confirmDelete(activity);
    }
}
