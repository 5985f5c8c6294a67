package com.velvalio.androidgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * 服务器接收端的进程<br>
 * This thread runs while listening for incoming connections.<br>
 * It behaves like a server-side client. It runs until a connection is accepted（or until cancelled） <br>
 */
final class AcceptThread extends Thread 
{
	final BluetoothChatService service;
	private final BluetoothServerSocket serverSocket;

	public AcceptThread(BluetoothChatService s) {
		super();
		service=s;
	
		// 创建新的监听服务Socket
		// Create a new listening server socket
		BluetoothServerSocket tmp = null;
		try {
			// Listens by SDP name and SERVICE_UUID. If this fails, serverSocket stays null, and
			// the first accept() in run() throws, which ends the thread.
			tmp = service.adapter.listenUsingRfcommWithServiceRecord("BluetoothChat", BluetoothChatService.SERVICE_UUID);
		} catch (IOException e) {
			Log.e("BluetoothChatService", "listen() failed", e);
		}
		serverSocket = tmp;
	}

	public void run() {
		Log.d("BluetoothChatService", "BEGIN mAcceptThread" + this);
		setName("AcceptThread");
		BluetoothSocket sock = null;		
		BluetoothAdapter bt=BluetoothAdapter.getDefaultAdapter();
		// Listen to the server socket if we're not connected
		while ( service.state != BluetoothChatService.STATE_CONNECTED ) {
			sock = null;
			try {
				// While Bluetooth is off, check again every 5 seconds instead of calling accept().
				if(!bt.isEnabled()){
					sleep(5000);
					Log.e("BluetoothChatService","bluetooth disabled");
				}else{
					sock = serverSocket.accept();
				}
			} catch (Exception e) {
				Log.e("BluetoothChatService", "accept() failed", e);
				// Any failure ends the thread, including the one accept() throws after cancel()
				// closes the socket.
				break;
			}

			// 如果有客户端连接成功						
			// If a connection was accepted
			if (sock != null) {			
				// This takes the same lock as connected(), so the state checked here cannot change
				// before the socket is handed over. connected() then sets STATE_CONNECTED, which
				// ends this loop.
				synchronized (service) {
					switch (service.state) {
					case BluetoothChatService.STATE_NONE:
					case BluetoothChatService.STATE_CONNECTED:						
						// 客户端已链接，未准备好。终止当前客户端链接状态新的客户端链接。
						// Either not ready or already connected. Terminate new socket.
						try {
							sock.close();
						} catch (IOException e) {
							Log.e("BluetoothChatService", "Could not close unwanted socket", e);
						}
						break;		
					case BluetoothChatService.STATE_LISTEN:
					case BluetoothChatService.STATE_CONNECTING:
						// 状态为STATE_LISTEN 或者 STATE_CONNECTING(理论上是不允许的)
						// 客户端正常状态，启动请求连接处理，new ConnectedThread(socket).
						// Situation normal. Start the connected thread.
						service.connected(sock, sock.getRemoteDevice());
						break;														
					}
				}
			}
		}
		Log.i("BluetoothChatService", "END mAcceptThread");		
	}

	/**
	 * 终止客户端连接线程
	 */
	public void cancel() {
		Log.d("BluetoothChatService", "cancel " + this);
		try {
			// Closing the server socket unblocks a waiting accept() in run().
			serverSocket.close();
		} catch (Exception e) {
			Log.e("BluetoothChatService", "close() of server failed", e);
		}
	}
}
