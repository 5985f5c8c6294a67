/*
 * Dialog button listener whose click does nothing, for buttons whose press needs no action. The
 * stored activity is never read.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 不做任何处理的对话框按钮监听.
 * 
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final DeviceActivity activity;

    NoOpDialogListener(final DeviceActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int item) {
        // Do nothing

    }
}
