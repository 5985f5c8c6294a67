/*
 * Click handler for an AndroidGPS dialog button that does nothing, so the dialog just closes and
 * no state changes.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * AndroidGPS中对话框按钮的监听器，点击后不做任何处理，仅关闭对话框
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	final AndroidGPS gps;

	ExitCancelListener(final AndroidGPS gps) {
		this.gps = gps;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
