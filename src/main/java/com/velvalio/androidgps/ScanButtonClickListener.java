/*
 * Click listener that starts Bluetooth discovery through DeviceListActivity.doDiscovery, then
 * hides the clicked button so it cannot be pressed again while hidden.
 */
package com.velvalio.androidgps;

import android.view.View;

/**
 * 扫描按钮点击监听.
 * 
 */
final class ScanButtonClickListener implements View.OnClickListener {
    final DeviceListActivity activity;

    ScanButtonClickListener(final DeviceListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View v) {
        DeviceListActivity.doDiscovery(activity);
        v.setVisibility(View.GONE);

    }
}
