/*
 * Exit confirmation for Tabs. It cancels every notification the app has posted, starts the
 * AndroidGPS activity and finishes Tabs.
 */
package com.velvalio.androidgps;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Tabs中退出对话框的确认监听器：清除所有通知，回到登录界面并关闭Tabs
 */
final class TabsExitListener implements DialogInterface.OnClickListener {
	final Tabs tabs;

	TabsExitListener(Tabs tabs) {
		this.tabs = tabs;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// The notification manager is fetched again and stored on Tabs before it is used.
		this.tabs.notificationManager = (NotificationManager) this.tabs.getSystemService("notification");
		this.tabs.notificationManager.cancelAll();
		Intent localObject = new Intent();
		localObject.setClass(this.tabs, AndroidGPS.class);
		this.tabs.startActivity(localObject);
		this.tabs.finish();
	}
}
