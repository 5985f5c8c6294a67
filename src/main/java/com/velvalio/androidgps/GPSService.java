package com.velvalio.androidgps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.velvalio.androidgps.protocol.LoginBody;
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

	String carNo = "";

	String serverIp;

	private Thread heartbeatThread;

	private Thread receiveThread;

	int packetSeq = 1;

	byte version = 3;

	int ackCount = 0;

	String statusText = "";

	private boolean enabled = true;

	HashMap sentPackets = new HashMap();

	ArrayList pendingAcks = new ArrayList();

	boolean running = true;

	TimerTask timerTask;

	Timer timer = new Timer();

	long lastTime = 0;

	DatagramSocket socket;

	DatagramPacket sendPacket;

	DatagramPacket recvPacket;

	String[] deviceParams;

	double latitude = 0;

	double longitude = 0;

	int status = 0;

	Intent notifyIntent;

	NotificationManager notificationManager;

	PendingIntent pendingIntent;

	Notification notification;

	private GPSService$MyReceiver receiver;

	private BusBinder binder = new BusBinder(this);
	
	String tabTag  = "";

	// 发送0x01包，并记录到已发送列表
	static void sendLoginPacket(GPSService service) {
		try {
			Log.i("gps", "0x01");
			PacketHeader header = new PacketHeader((byte) 1, 0, service.version);
			LoginBody body = new LoginBody(service.packetSeq++,
					service.deviceParams[2], service.deviceParams[3]);
			byte[] data = new byte[header.getLength() + body.getLength()];
			System.arraycopy(header.getBytes(), 0, data, 0, header.getLength());
			System.arraycopy(body.getBytes(), 0, data, header.getLength(),
					body.getLength());
			InetAddress address = InetAddress.getByName(service.serverIp);
			service.sendPacket = new DatagramPacket(data, data.length, address,
					service.serverPort);
			service.socket.send(service.sendPacket);
			service.running = true;
			service.sentPackets.put(Integer.toString(service.packetSeq - 1), data);
			Long[] record = { service.packetSeq - 1L,
					System.currentTimeMillis(), 0L };
			service.pendingAcks.add(record);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
			pendingIntent = PendingIntent
					.getActivity(GPSService.this, 0, notifyIntent, 0);
			notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = "超前车辆监控";
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(GPSService.this, "超前车辆监控",
					"", pendingIntent);
			notificationManager.notify(0, notification);

			socket = new DatagramSocket();

			GPSData data = (GPSData) this.getApplication();
			deviceParams = data.getDeviceParams();
			enabled = data.isEnabled();
			serverIp = data.getServerIp();
			serverPort = data.getPort();

			heartbeatThread = new Thread(new ResendMonitor(this));
			heartbeatThread.start();

			receiveThread = new Thread(new PacketReceiver(this));
			receiveThread.start();

			receiver = new GPSService$MyReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.velvalio.broadcast.service");
			registerReceiver(receiver, filter);

		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		socket.disconnect();
		running = false;
		receiveThread.stop();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Log.v("Service", "GPSService on destroy");
	}

}
