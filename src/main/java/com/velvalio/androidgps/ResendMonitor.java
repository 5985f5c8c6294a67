package com.velvalio.androidgps;

import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Polls every 5 seconds while the service is running; an exception in one poll, such as a failed
 * host lookup or send, is printed and the next poll goes on.
 */
final class ResendMonitor implements Runnable {
	final GPSService service;

	ResendMonitor(GPSService gpsService) {
		this.service = gpsService;
	}

	@Override
	public final void run() {
		while (this.service.running) {
			try {
				// Timestamp is taken before the sleep, so due-time and timeout checks lag up to 5
				// seconds behind.
				long startTime = System.currentTimeMillis();
				Thread.sleep(5000L);
				// No response from the server for over a minute: drop pending packets and reconnect
				if ((this.service.lastReceiveTime != 0L) && (startTime - this.service.lastReceiveTime > 60000L)) {
					Log.i("reconncet", "reconncet");
					this.service.headMark = 0;
					this.service.sentPackets.clear();
					this.service.resendQueue.clear();
					this.service.timer.cancel();
					Message reconnectMessage = new Message();
					reconnectMessage.what = 11;
					this.service.handler.sendMessage(reconnectMessage);
				}
				Log.i("timebegin", Long.toString(startTime));
				Log.i("timeend", Long.toString(System.currentTimeMillis()));
				// Queue entries are {packet key, due time, retry count}
				for (int i = 0; i < this.service.resendQueue.size()
						&& startTime - ((Long[]) this.service.resendQueue.get(i))[1].longValue() > 0L; i++) {
					String key = ((Long[]) this.service.resendQueue.get(i))[0].toString();
					if ((this.service.sentPackets.containsKey(key))
							&& (((Long[]) this.service.resendQueue.get(i))[2].longValue() < 3L)) {
						byte[] packetData = (byte[]) this.service.sentPackets.get(key);
						DatagramPacket packet = new DatagramPacket(packetData, packetData.length,
								InetAddress.getByName(this.service.serverIp), this.service.serverPort);
						// A packet whose third byte is 1 resets loginState before it is resent.
						if (packetData[2] == 1)
							this.service.headMark = 0;
						this.service.socket.send(packet);
						Log.i("resend", key);
						((Long[]) this.service.resendQueue.get(i))[2] = Long.valueOf(1L + ((Long[]) this.service.resendQueue.get(i))[2].longValue());
						continue;
					}
					// Retries exhausted: report the failure before dropping the entry
					if ((this.service.sentPackets.containsKey(key))
							&& (((Long[]) this.service.resendQueue.get(i))[2].longValue() >= 3L)) {
						byte[] packetData = (byte[]) this.service.sentPackets.get(key);
						if ((packetData[2] == 5) || (packetData[2] == 6)) {
							Message failMessage = new Message();
							failMessage.what = 33;
							this.service.handler.sendMessage(failMessage);
						} else {
							Message failMessage = new Message();
							failMessage.what = 34;
							this.service.handler.sendMessage(failMessage);
						}
					}
					ArrayList queue = this.service.resendQueue;
					queue.remove(i);
					// Steps back so the entry shifted into slot i is not skipped.
					i--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
