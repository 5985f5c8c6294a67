/*
 * Runs on the service's Handler and turns numbered messages into outgoing packets or app
 * broadcasts. Login success (0) starts the heartbeat on service.timer and sends the status and
 * alarm requests, plus the live-data request for the monitored vehicle if one is set. Later
 * messages send remote control (6), remote settings (8) or live-data requests (9, 88). Replies
 * arrive as Bundles in the message data and are broadcast to "com.velvalio.broadcast.tabs" or
 * "com.velvalio.broadcast.businfo" with a "msg" code, and status (3) and vehicle-info (5) replies
 * are also acknowledged. All shared state lives on GPSService: packageSeq, sentPackets,
 * resendQueue, monitorId and the reused sendPacket.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvalio.androidgps.protocol.EmptyBody;
import com.velvalio.androidgps.protocol.PacketHeader;
import com.velvalio.androidgps.protocol.TextBytePacket;
import com.velvalio.androidgps.protocol.TextPacket;
import com.velvalio.androidgps.protocol.TextTwoBytePacket;

import java.io.IOException;

/**
 * GPSService的消息处理,负责与通讯服务器收发数据包并广播结果.
 * 
 */
final class GPSServiceHandler extends Handler {
	/**
	 * Owning service. Every field the handler reads or changes, including the socket, belongs to
	 * it.
	 */
	final GPSService service;

	GPSServiceHandler(final GPSService s) {
		service = s;
	}

	/**
	 * Every outgoing packet is a PacketHeader followed by a body, copied into one buffer.
	 * Requests take the next packageSeq and are stored in sentPackets and resendQueue as [seq,
	 * send time, 0]; heartbeats and acks are not stored. Only IOException is caught.
	 * sentPackets is filled before the send: the reply may be read before the next line runs.
	 */
	public final void handleMessage(final Message msg) {
		try {
			PacketHeader pckH;
			EmptyBody body;
			byte[] obuffer;
			Long[] objr;
			switch (msg.what) {
			case -1:// 收到通讯服务器登录失败消息
				Log.i("gps", "登陆失败");
				break;

			case 0:// 收到通讯服务器登录成功消息
				/**************
				 * 登陆成功以后的任务，请求车辆状态，期间插入心跳消息
				 **************/
				/********* 这个是每10000毫秒发一次心跳 ********************/
				service.heartbeatTask = new HeartbeatTask(this);
				// The first heartbeat fires after 10 000 ms, then every 10 000 ms. HeartbeatTask
				// posts message 1 back to this handler, and case 1 below sends the packet.
				service.timer.schedule(service.heartbeatTask, 10000L, 10000L);
				Log.i("gps", "登陆成功");

				/************************** 登陆后，发出车辆状态请求 **************/
				pckH = new PacketHeader((byte) 2, service.headMark,
						service.tailMark);
				// Post-increment: the body gets the current packageSeq and the field moves on, so
				// packageSeq - 1 below is that same number. With packageSeq 7 the body carries 7,
				// the field becomes 8 and the stored key is "7".
				body = new EmptyBody(service.packageSeq++);
				obuffer = new byte[pckH.getLength() + body.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(body.getData(), 0, obuffer, pckH.getLength(), body
						.getLength());
				// sendPacket is reused for every send, and setData swaps in this request's buffer.
				service.sendPacket.setData(obuffer);
				service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
				service.socket.send(service.sendPacket);
				objr = new Long[] { Long.valueOf(service.packageSeq - 1),
						Long.valueOf(System.currentTimeMillis()),
						Long.valueOf(0) };
				service.resendQueue.add(objr);

				Log.i("gps", "请求更新车辆状态");

				/************************** 登陆后，发出报警请求 **************/
				pckH = new PacketHeader((byte) 4, service.headMark,
						service.tailMark);
				body = new EmptyBody(service.packageSeq++);
				obuffer = new byte[pckH.getLength() + body.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(body.getData(), 0, obuffer, pckH.getLength(), body
						.getLength());
				service.sendPacket.setData(obuffer);
				service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
				service.socket.send(service.sendPacket);
				objr = new Long[] { Long.valueOf(service.packageSeq - 1),
						Long.valueOf(System.currentTimeMillis()),
						Long.valueOf(0) };
				service.resendQueue.add(objr);
				Log.i("gps", "请求车辆报警信息");

				/************************** 发送获取监控车辆实时定位请求 **************/
				if (service.monitorId == "") {
					final Intent intent2 = new Intent();
					msg.getData();

					intent2.putExtra("msg", 3);
					intent2.setAction("com.velvalio.broadcast.tabs");
					service.sendBroadcast(intent2);
				} else {
					pckH = new PacketHeader((byte) 3, service.headMark,
							service.tailMark);
					final TextPacket p3 = new TextPacket(service.packageSeq++,
							service.monitorId);
					obuffer = new byte[pckH.getLength() + p3.getLength()];
					System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
							.getLength());
					System.arraycopy(p3.getData(), 0, obuffer, pckH.getLength(),
							p3.getLength());
					service.sendPacket.setData(obuffer);
					service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
					service.socket.send(service.sendPacket);
					objr = new Long[] { Long.valueOf(service.packageSeq - 1),
							Long.valueOf(System.currentTimeMillis()),
							Long.valueOf(0) };
					service.resendQueue.add(objr);

					Log.i("gps", "请求车辆实时信息");
				}

				break;

			case 1:// 向通讯服务器发送心跳
				pckH = new PacketHeader((byte) 0, service.headMark,
						service.tailMark);
				// Heartbeats still advance packageSeq, so request numbers have gaps. For example,
				// after request 5 and one heartbeat, the next request is 7.
				body = new EmptyBody(service.packageSeq++);
				obuffer = new byte[pckH.getLength() + body.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(body.getData(), 0, obuffer, pckH.getLength(), body
						.getLength());
				service.sendPacket.setData(obuffer);
				service.socket.send(service.sendPacket);
				break;

			case 2:
				Log.i("gps", "请求更新车辆状态成功");
				break;

			case 3:// 车辆状态信息反馈,广播后回复确认包
				final Intent intentStatus = new Intent();
				final Bundle statusBundleData = msg.getData();

				intentStatus.putExtra("Status", statusBundleData);
				intentStatus.putExtra("msg", 5);
				intentStatus.setAction("com.velvalio.broadcast.tabs");
				service.sendBroadcast(intentStatus);

				// The acknowledgement echoes the received PackageId instead of taking packageSeq,
				// so acks never advance the counter.
				pckH = new PacketHeader((byte) -126, service.headMark,
						service.tailMark);
				body = new EmptyBody(statusBundleData.getInt("PackageId"));
				obuffer = new byte[pckH.getLength() + body.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(body.getData(), 0, obuffer, pckH.getLength(), body
						.getLength());
				service.sendPacket.setData(obuffer);
				service.socket.send(service.sendPacket);
				break;

			case 4:// 车辆实时监控信息反馈,在此将信息刷新
				final Intent intent = new Intent();
				final Bundle recvBundle = msg.getData();
				final boolean ifnewBus = recvBundle.getBoolean("newBus");

				intent.putExtra("msg", 2);
				// monitor_Id carries the id held before this reply, because monitorId is
				// overwritten with BusId only after the broadcast. Right after a switch in case 9
				// it is still the empty literal.
				intent.putExtra("monitor_Id", service.monitorId);
				intent.putExtra("newBus", ifnewBus);
				intent.putExtra("Data", recvBundle
						.getSerializable("Data"));
				intent.putExtra("tabTag", service.tabTag);
				intent.setAction("com.velvalio.broadcast.tabs");

				service.sendBroadcast(intent);
				// From here on, the replying vehicle is the one that case 88 and the next login
				// request ask for again.
				service.monitorId = recvBundle.get("BusId").toString();
				Log.i("gps", "更新车辆信息ing");
				break;

			case 5:// 车辆信息反馈,广播后回复确认包
				final Intent intentRecver = new Intent();
				final Bundle statusBundle = msg.getData();

				intentRecver.putExtra("msg", 7);
				intentRecver.putExtra("Data", statusBundle
						.getSerializable("Data"));
				intentRecver.setAction("com.velvalio.broadcast.tabs");
				service.sendBroadcast(intentRecver);

				// Same echo scheme as the status ack, under header type -124 instead of -126.
				pckH = new PacketHeader((byte) -124, service.headMark,
						service.tailMark);
				body = new EmptyBody(statusBundle.getInt("PackageId"));
				obuffer = new byte[pckH.getLength() + body.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(body.getData(), 0, obuffer, pckH.getLength(), body
						.getLength());
				service.sendPacket.setData(obuffer);
				service.socket.send(service.sendPacket);

				Log.i("gps", "更新车辆信息ing");
				break;

			case 6:// 远程控制
				final String discntId = msg.getData().getString("BusId");
				// The control type is passed to TextBytePacket along with the vehicle id and a
				// fresh sequence number.
				byte ctrlType = msg.getData().getByte("type");
				pckH = new PacketHeader((byte) 5, service.headMark, service.tailMark);
				final TextBytePacket pcktxtByte = new TextBytePacket(
						service.packageSeq++, discntId, ctrlType);
				obuffer = new byte[pckH.getLength() + pcktxtByte.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(pcktxtByte.getData(), 0, obuffer, pckH
						.getLength(), pcktxtByte.getLength());
				service.sendPacket.setData(obuffer);
				service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
				service.socket.send(service.sendPacket);
				objr = new Long[] { Long.valueOf(service.packageSeq - 1),
						Long.valueOf(System.currentTimeMillis()),
						Long.valueOf(0) };
				service.resendQueue.add(objr);

				Log.i("gps", "请求远程控制");
				break;

			case 7: // 远程控制反馈
				final Intent intentSetParaMsg = new Intent();
				final Bundle setParaBundle = msg.getData();
				intentSetParaMsg.putExtra("msg", 3);
				// Remote-control results reach the businfo receivers as msg 3, and remote-setting
				// results (case 10) as msg 4.
				intentSetParaMsg.putExtra("result", setParaBundle
						.getByte("result"));
				intentSetParaMsg.setAction("com.velvalio.broadcast.businfo");
				service.sendBroadcast(intentSetParaMsg);

				break;

			case 8:// 远程设置
				final String setId = msg.getData().getString("BusId");
				final byte setType = msg.getData().getByte("type");
				final byte setValue = msg.getData().getByte("value");
				pckH = new PacketHeader((byte) 6,
						service.headMark, service.tailMark);
				final TextTwoBytePacket pckTwoByte = new TextTwoBytePacket(
						service.packageSeq++, setId, setType, setValue);
				obuffer = new byte[pckH.getLength() + pckTwoByte.getLength()];
				System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
						.getLength());
				System.arraycopy(pckTwoByte.getData(), 0, obuffer, pckH
						.getLength(), pckTwoByte.getLength());
				service.sendPacket.setData(obuffer);
				service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
				service.socket.send(service.sendPacket);
				objr = new Long[] { Long.valueOf(service.packageSeq - 1),
						Long.valueOf(System.currentTimeMillis()),
						Long.valueOf(0) };
				service.resendQueue.add(objr);

				Log.i("gps", "设置远程参数");
				break;

			case 9:// 切换监控车辆,请求该车辆实时信息
				final String busId = msg.getData().getString("BusId");
				// Asking for the vehicle already monitored only logs. Any other id clears
				// monitorId first, so it stays empty until that vehicle's live-data reply (case 4)
				// sets it.
				if (!busId.equals(service.monitorId)) {
					service.monitorId = "";
					pckH = new PacketHeader((byte) 3, service.headMark,
							service.tailMark);
					final TextPacket p3 = new TextPacket(service.packageSeq++,
							busId);
					obuffer = new byte[pckH.getLength() + p3.getLength()];
					System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
							.getLength());
					System.arraycopy(p3.getData(), 0, obuffer, pckH.getLength(),
							p3.getLength());
					service.sendPacket.setData(obuffer);
					service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
					service.socket.send(service.sendPacket);
					objr = new Long[] { Long.valueOf(service.packageSeq - 1),
							Long.valueOf(System.currentTimeMillis()),
							Long.valueOf(0) };
					service.resendQueue.add(objr);

					Log.i("gps", "请求车辆实时信息");
					break;
				}
				Log.i("gps", busId + "已经监控");
				break;

			case 10:// 远程参数设置反馈
				final Intent intentSetCntrlMsg = new Intent();
				final Bundle setCntrlBundle = msg.getData();
				intentSetCntrlMsg.putExtra("msg", 4);
				intentSetCntrlMsg.putExtra("result", setCntrlBundle
						.getByte("result"));
				intentSetCntrlMsg.setAction("com.velvalio.broadcast.businfo");
				service.sendBroadcast(intentSetCntrlMsg);
				break;

			case 11:
				// Message 11 hands reconnection to GPSService.reconnect, and the handler keeps no
				// connection state of its own.
				GPSService.reconnect(service);
				break;

			// Message 33 notifies the businfo receivers and message 34 the tabs receivers, both
			// with msg code 33 and no payload.
			case 33:
				final Intent intentUcom = new Intent();
				msg.getData();

				intentUcom.putExtra("msg", 33);
				intentUcom.setAction("com.velvalio.broadcast.businfo");
				service.sendBroadcast(intentUcom);
				break;

			case 34:
				final Intent intentUcomTab = new Intent();
				msg.getData();

				intentUcomTab.putExtra("msg", 33);
				intentUcomTab.setAction("com.velvalio.broadcast.tabs");
				service.sendBroadcast(intentUcomTab);
				break;

			case 88:// 重新请求当前监控车辆的实时信息
				// Re-sends the live-data request for the current vehicle under a new sequence
				// number, and does nothing while monitorId holds the empty literal.
				if (service.monitorId != "") {
					pckH = new PacketHeader((byte) 3, service.headMark,
							service.tailMark);
					final TextPacket p3 = new TextPacket(service.packageSeq++,
							service.monitorId);
					obuffer = new byte[pckH.getLength() + p3.getLength()];
					System.arraycopy(pckH.getData(), 0, obuffer, 0, pckH
							.getLength());
					System.arraycopy(p3.getData(), 0, obuffer, pckH.getLength(),
							p3.getLength());
					service.sendPacket.setData(obuffer);
					service.sentPackets.put(Integer.toString(service.packageSeq - 1), obuffer);
					service.socket.send(service.sendPacket);
					objr = new Long[] { Long.valueOf(service.packageSeq - 1),
							Long.valueOf(System.currentTimeMillis()),
							Long.valueOf(0) };
					service.resendQueue.add(objr);

					Log.i("gps", "请求车辆实时信息");
				}
				break;

			default:
				break;
			}
			// Base Handler processing runs after every case, including unknown codes.
			super.handleMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
