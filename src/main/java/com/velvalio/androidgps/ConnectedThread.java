package com.velvalio.androidgps;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 服务器在请求后 连接已链接的线程，客户端在连接时立即启动<br>
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
final class ConnectedThread extends Thread {
	final BluetoothChatService service;
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;

	public ConnectedThread(BluetoothChatService s, BluetoothSocket socket) {
		super();
		service=s;
		Log.d("BluetoothChatService", "create ConnectedThread");
		this.socket=socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// 获取BluetoothSocket的输入输出流 Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "temp sockets not created", e);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	public void run() {
		Log.i("BluetoothChatService", "BEGIN mConnectedThread");
		
		byte[] buffer = new byte[1024];
		int bytes;
		
		// 持续收听 Keep listening to the InputStream while connected
		while (true) {
			try {
				// Read from the InputStream   
				bytes = inputStream.read(buffer);				
				Log.i("receive:", String.valueOf(bytes));				
				// Up to 1024 bytes per read are appended one at a time to the shared
				// receiveBuffer; ReadThread does the framing.
				for(int i=0;i<bytes;i++)
				{
					service.receiveBuffer.add(buffer[i]);	
				}					
				
				try {sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
				
			} catch (IOException e) {
				// Any IOException is treated as a lost link to this remote address, and the thread
				// ends. This includes the one caused by cancel() closing the socket.
				Log.e("BluetoothChatService", "disconnected", e);				
				
				// 视为连接丢失，最后返回
				service.connectionLost(this.socket.getRemoteDevice().getAddress());
				break;
			}
		}
	}

	/** 
	 * 发送数据<br> Write to the connected OutStream.
	 * @param buffer  数据缓冲区 The bytes to write
	 */
	public void write(byte[] buffer) {
		try {
			// After a complete write, the same array goes to the handler as MESSAGE_WRITE. A
			// failed write is only logged and sends nothing.
			outputStream.write(buffer);

			// 给UI线程返回已发送的信息 Share the sent message back to the UI Activity
			service.handler.obtainMessage(BluetoothChatService.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "Exception during write", e);
		}
	}

	public void cancel() {
		// Closing the socket unblocks read() in run().
		try { socket.close(); } catch (IOException e) { Log.e("BluetoothChatService", "close() of connect socket failed", e); }
	}
}
