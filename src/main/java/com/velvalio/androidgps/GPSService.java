/*
 * Runs a UDP client as a background service. onCreate posts an ongoing notification that leads to
 * Notify, opens the socket and copies the server address and device fields from GPSData. It then
 * starts one thread on ResendMonitor and one on PacketReceiver, both given this instance, and
 * registers a receiver for the service broadcast. sendLoginPacket frames and sends a type-1
 * packet, logging it in sentPackets and resendQueue under its sequence number. MyReceiver turns
 * broadcasts into handler messages. onDestroy clears running, closes the socket, cancels the timer
 * and removes the notification.
 */
package com.velvalio.androidgps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.velvalio.androidgps.protocol.DualTextPacket;
import com.velvalio.androidgps.protocol.PacketHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GPSService extends Service implements BusIdSender {

	Handler handler = new GPSServiceHandler(this);

	int serverPort;

	String monitorId = "";

	String serverIp;

	private Thread heartbeatThread;

	private Thread receiveThread;

	/**
	 * Next sequence number, starting at 1; sendLoginPacket post-increments it, so packageSeq - 1
	 * is the number just used.
	 */
	int packageSeq = 1;

	byte tailMark = 3;

	int addressCounter = 0;

	String lastAddress = "";

	private boolean enabled = true;

	/**
	 * Key is the sequence number as a decimal string; the value is the complete datagram bytes.
	 */
	HashMap sentPackets = new HashMap();

	/**
	 * Each entry is a Long[3] of {sequence, send time in ms, 0}.
	 */
	ArrayList resendQueue = new ArrayList();

	boolean running = true;

	TimerTask heartbeatTask;

	Timer timer = new Timer();

	long lastReceiveTime = 0;

	DatagramSocket socket;

	DatagramPacket sendPacket;

	DatagramPacket receivePacket;

	/**
	 * Copied from GPSData user info; sendLoginPacket needs entries 2 and 3 to exist.
	 */
	String[] deviceParams;

	double lastLat = 0;

	double lastLon = 0;

	int headMark = 0;

	Intent notifyIntent;

	NotificationManager notificationManager;

	PendingIntent pendingIntent;

	Notification notification;

	private MyReceiver receiver;

	private BusBinder binder = new BusBinder(this);
	
	String tabTag  = "";

	// 发送0x01包，并记录到已发送列表
	static void sendLoginPacket(GPSService service) {
		try {
			Log.i("gps", "0x01");
			// Type byte 1 marks the login packet; tailMark is the same byte 3 for every packet
			// built here.
			PacketHeader header = new PacketHeader((byte) 1, 0, service.tailMark);
			DualTextPacket body = new DualTextPacket(service.packageSeq++,
					service.deviceParams[2], service.deviceParams[3]);
			// Header and body are laid end to end: with a 10-byte header and a 30-byte body, data
			// is 40 bytes and the body starts at offset 10.
			byte[] data = new byte[header.getLength() + body.getLength()];
			System.arraycopy(header.getData(), 0, data, 0, header.getLength());
			System.arraycopy(body.getData(), 0, data, header.getLength(),
					body.getLength());
			// An unknown host is caught below before anything is recorded, but the sequence number
			// has already been used up.
			InetAddress address = InetAddress.getByName(service.serverIp);
			service.sendPacket = new DatagramPacket(data, data.length, address,
					service.serverPort);
			service.running = true;
			// 先记入已发送列表再发送：回复可能在下一行执行前就已收到
			service.sentPackets.put(Integer.toString(service.packageSeq - 1), data);
			// If the send throws IOException, the packet stays in sentPackets but no resendQueue
			// record is added.
			service.socket.send(service.sendPacket);
			Long[] record = { service.packageSeq - 1L,
					System.currentTimeMillis(), 0L };
			service.resendQueue.add(record);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 重新登录：ResendMonitor已取消旧的Timer，登录成功后的心跳要排在新的Timer上
	static void reconnect(GPSService service) {
		service.timer = new Timer();
		sendLoginPacket(service);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Bundle bundle = arg0.getExtras();
		return binder;
	}

	@Override
	public final void sendBusId(String id) {

	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notifyIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			notifyIntent.putExtras(bundle);
			notifyIntent.setClass(GPSService.this, Notify.class);
			// Opens Notify with type 0, which stores that type in GPSData and brings Tabs to the
			// front.
			pendingIntent = PendingIntent
					.getActivity(GPSService.this, 0, notifyIntent, 0);
			notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = "超前车辆监控";
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(GPSService.this, "超前车辆监控",
					"", pendingIntent);
			// Id 0 is the one that cancelAll removes in onDestroy.
			notificationManager.notify(0, notification);

			// Opened before the threads start, because sendLoginPacket sends through this socket.
			socket = new DatagramSocket();

			GPSData data = (GPSData) this.getApplication();
			deviceParams = data.getUserInfo();
			enabled = data.isSingleVehicle();
			serverIp = data.getServerIp();
			serverPort = data.getPort();

			heartbeatThread = new Thread(new ResendMonitor(this));
			heartbeatThread.start();

			receiveThread = new Thread(new PacketReceiver(this));
			receiveThread.start();

			receiver = new MyReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.velvalio.broadcast.service");
			// Only senders holding this permission can deliver to the receiver.
			registerReceiver(receiver, filter, "com.velvalio.androidgps.permission.BROADCAST", null);

		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before the socket closes; the same flag is set back to true by each
		// sendLoginPacket.
		running = false;
		socket.close();
		timer.cancel();
		unregisterReceiver(receiver);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Log.v("Service", "GPSService on destroy");
	}

	public static class MyReceiver extends BroadcastReceiver {
		final GPSService service;
		public MyReceiver(GPSService service){
			this.service = service;
	    	System.out.println("MyReceiver");
	    }
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle b = intent.getExtras();
			Message msg = service.handler.obtainMessage();
			// Codes 88 and 6 pass through unchanged and 7 becomes handler code 8. Code 99 only
			// stores the tab tag, and any other code is ignored.
			switch (b.getInt("msg")) {
			case 88:
				msg.what = 88;
				msg.setData(b);
				service.handler.sendMessage(msg);
				break;
			case 99:
				service.tabTag = b.getString("tabTag");
				break;
			case 6:
				msg.what = 6;
				msg.setData(b);
				service.handler.sendMessage(msg);
				break;
			case 7:
				msg.what = 8;
				msg.setData(b);
				service.handler.sendMessage(msg);
				break;
			default:
				break;
			}

		}

	}
}
