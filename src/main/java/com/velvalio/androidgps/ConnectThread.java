package com.velvalio.androidgps;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 客户端链接线程，用来进行链接<br>
 * This thread runs while attempting to make an outgoing connection
 * with a device. It runs straight through; the connection either
 * succeeds or fails.
 */
final class ConnectThread extends Thread {
	private final BluetoothSocket socket;
	private final BluetoothDevice device;
	final BluetoothChatService service;

	public ConnectThread(BluetoothChatService s, BluetoothDevice device) {
		super();
		service=s;
		// 使用临时的socket，因为socket为final
		// Use a temporary object that is later assigned to socket,
		// because socket is final
		BluetoothSocket tmp = null;
		this.device = device;		
		try {			
			Method m;		
			// Opens RFCOMM channel 1 directly through createRfcommSocket, without using
			// SERVICE_UUID. If the reflection fails, socket stays null.
			m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
			tmp = (BluetoothSocket) m.invoke(device, 1);
			
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(NoSuchMethodException e){
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}

		socket = tmp;
	}

	public void run() {
		Log.i("BluetoothChatService", "BEGIN mConnectThread");
		setName("ConnectThread");

		// 链接开始，取消搜索
		// Always cancel discovery because it will slow down a connection
		service.adapter.cancelDiscovery();

		// 连接返回结果。 Make a connection to the BluetoothSocket
		try 
		{
			// 阻塞，直到连接成功或者失败返回
			// This is a blocking call and will only return on a
			// successful connection or an exception
			socket.connect();
		} catch (Exception e) {
			// 连接失败 Close the socket（蓝牙未打开时没有socket），仍返回监听状态
			try { socket.close(); }
			catch (Exception e2) {Log.e("BluetoothChatService", "unable to close() socket during connection failure", e2);} 
			// Any failure falls back to listening through service.start(). This includes a null
			// socket and a cancel().
			service.start();
			return;
		}

		// 连接完成，启动连接线程						
		// Start the connected thread
		synchronized (service) {service.connectThread = null;}			
		
		// The field was cleared under the lock first, so connected() does not cancel this thread
		// and close the socket just connected.
		service.connected(socket, device);
	}

	public void cancel() {
		// Closing the socket makes a blocking connect() fail, which sends run() into
		// service.start().
		try {socket.close();} catch (Exception e) {Log.e("BluetoothChatService", "close() of connect socket failed", e);} 
	}	
}
