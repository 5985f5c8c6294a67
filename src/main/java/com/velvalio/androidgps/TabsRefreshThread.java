/*
 * Thread that posts a what-1 message to Tabs' messageHandler. The refresh work then runs on the
 * handler's thread, not on this one.
 */
package com.velvalio.androidgps;

import android.os.Message;

/**
 * 在线程中向Tabs的Handler发送刷新消息
 */
final class TabsRefreshThread extends Thread {
	final Tabs tabs;

	TabsRefreshThread(Tabs localTabs) {
		this.tabs = localTabs;
	}

	public final void run() {
		//向Handler发送刷新状态消息
		Message msg = this.tabs.messageHandler.obtainMessage();
		msg.what = 1;
		this.tabs.messageHandler.sendMessage(msg);
	}
}
