/*
 * Stores the bound service's binder on Tabs as a BusIdSender and clears it when the service
 * disconnects. A bus id chosen before the bind completed is sent once the connection arrives.
 */
package com.velvalio.androidgps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tabs绑定服务时使用的连接，保存服务返回的Binder
 */
final class TabsServiceConnection implements ServiceConnection {
	final Tabs tabs;

	TabsServiceConnection(Tabs tabs) {
		this.tabs = tabs;
	}

	/**
	 * 服务连接成功时保存Binder
	 * @param className
	 * @param service
	 */
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// This cast requires the service to return a BusIdSender as its binder.
		this.tabs.busSender = (BusIdSender) service;
		// 连接前已选的车辆此时才发出监控请求
		if (!this.tabs.currentBusId.equals("")) this.tabs.busSender.sendBusId(this.tabs.currentBusId);
	}

	/**
	 * 服务断开时清除Binder
	 * @param className
	 */
	public final void onServiceDisconnected(ComponentName className) {
		// From here on busSender is null, so any code that sends through it must check for null
		// first.
		this.tabs.busSender = null;
	}
}
