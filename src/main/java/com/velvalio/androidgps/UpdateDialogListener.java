/*
 * Click handler that opens the system uninstall screen (ACTION_DELETE) for a fixed package name,
 * using AndroidGPS as the context.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 对话框的监听器，点击后打开系统卸载指定应用的界面
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {
	final AndroidGPS gps;

	UpdateDialogListener(final AndroidGPS androidGPS) {
		this.gps = androidGPS;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Uri localUri = Uri.parse("package:com.velvalio.androidgps_sydedex");
	    Intent localIntent = new Intent("android.intent.action.DELETE", localUri);
		this.gps.startActivity(localIntent);
	}
}
