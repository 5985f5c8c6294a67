/*
 * Timer task that posts message 1 to the service's handler on each run, so the heartbeat is sent
 * on the handler's thread rather than the timer's.
 */
package com.velvalio.androidgps;

import android.os.Message;

import java.util.TimerTask;

/**
 * 定时向服务的Handler发送心跳消息.
 */
final class HeartbeatTask extends TimerTask {
	final GPSServiceHandler handler;

	HeartbeatTask(final GPSServiceHandler gpsServiceHandler) {
		handler = gpsServiceHandler;
	}

	public final void run() {
		final Message msg = new Message();
		msg.what = 1;
		handler.service.handler.sendMessage(msg);
	}
}
