/*
 * The positive button only finishes the login activity held in gps; which dialog and button fired
 * is ignored.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 登录界面退出对话框的确认监听器，关闭登录界面退出程序
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final AndroidGPS gps;

	ExitConfirmListener(final AndroidGPS gps) {
		this.gps = gps;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.gps.finish();
	}
}
