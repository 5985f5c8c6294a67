/*
 * Caches a row's name and icon views. CompanyListAdapter stores it as the row tag so recycled rows
 * skip findViewById.
 */
package com.velvalio.androidgps;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 车辆列表项的控件缓存.
 */
final class ViewHolder {
    TextView nameView;
    ImageView iconView;
    final CompanyListAdapter adapter;

    ViewHolder(final CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

}
