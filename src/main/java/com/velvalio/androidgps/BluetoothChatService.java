package com.velvalio.androidgps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections with other devices. It has a thread that listens for
 * incoming connections, a thread for connecting with a device, and a
 * thread for performing data transmissions when connected.
 */
public final class BluetoothChatService 
{
	/** 
	 * 蓝牙设备串口SPP服务UUID号<br>
	 */
	final static UUID SERVICE_UUID = UUID.fromString("40f47620-2162-11e1-bfc2-0800200c9a66");

	
	// Handler of the main application
	/**
	 * 主handler
	 */
	final Handler handler;

	// Member fields
	/**
	 * 蓝牙连接状态，null表示未连接
	 */
	String connectedAddress;
	/**
	 * 以字节数组存储的接收数据缓冲区
	 */
	List receiveBuffer=new ArrayList();
	/**
	 * 蓝牙适配器
	 */
	final BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
	/**
	 * 连接线程
	 */
	ConnectThread connectThread;
	/**
	 * 已连接线程
	 */
	private ConnectedThread connectedThread;
	/**
	 * 接收线程
	 */
	private ReadThread readThread;
	/**
	 * 接受连接线程
	 */
	private AcceptThread acceptThread;
	/**
	 * 连接状态
	 */
	int state=STATE_NONE;

	// Constants that indicate the current connection state
	/**
	 * 蓝牙连接状态:未连接状态
	 */
	public static final int STATE_NONE = 0;
	/**
	 * 蓝牙连接状态:服务器线程,启动监听
	 */
	public static final int STATE_LISTEN = 1;
	/**
	 * 蓝牙连接状态:正在连接,客户端线程,请求连接
	 */
	public static final int STATE_CONNECTING = 2;
	/**
	 * 蓝牙连接状态:已连接
	 */
	public static final int STATE_CONNECTED = 3;

	// Message types sent from the BluetoothChatService Handler
	/**
	 * handler 消息:蓝牙连接状态改变
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * handler 消息:接收到数据处理接收数据
	 */
	public static final int MESSAGE_READ = 2;
	/**
	 * handler 消息:发送数据结束
	 */
	public static final int MESSAGE_WRITE = 3;
	/**
	 * handler 消息:连接到其它蓝牙设备（对方是服务器或者服务器模式）
	 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	/**
	 * handler 消息:蓝牙已断开
	 */
	public static final int MESSAGE_DISCONNECT = 5;


	/**
	 * Constructor. 
	 * @param handler  A Handler to send messages back to the UI Activity
	 */
	public BluetoothChatService(Handler handler) {
		// All state and data notices go to this handler. It must be non-null, because setState()
		// and the threads call it without a check.
		this.handler = handler;
	}

	/**
	 * 设置蓝牙连接状态
	 * @param state 连接状态
	 */
	private synchronized void setState(int state) {
		// Notifies the handler with arg1 as the new state and arg2 as -1, even when the state did
		// not change.
		Log.d("BluetoothChatService", "setState() " + this.state + " -> " + state);
		this.state = state;

		// 向UI线程发送状态改变的消息
		handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * 连接丢失时，若是当前连接的设备，则返回监听状态并通知UI线程
	 * @param deviceId 断开连接的设备地址
	 */
	void connectionLost(String deviceId) {
		// Only a loss of the address set by connect() is reported. Links accepted by AcceptThread
		// never set connectedAddress, and losses of other addresses are ignored.
		if (deviceId.equals(connectedAddress))
		{
			// Moves to STATE_LISTEN, then sends MESSAGE_DISCONNECT with the "toast" text and the
			// "deviceid" address.
			setState(STATE_LISTEN);

			// 发送连接丢失的消息到UI线程 Send a failure message back to the Activity
			Message msg = handler.obtainMessage(MESSAGE_DISCONNECT);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "设备连接已断开");
			bundle.putString("deviceid", deviceId);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取当前蓝牙连接状态 Return the current connection state.
	 * @return 连接状态
	 */
	public synchronized int getState() {
		return state;
	}

	/**
	 * 链接到服务器，做为一个客户端线程 Start the ConnectThread to initiate a connection to a remote device.
	 * @param device 远程设备
	 */
	public synchronized void connect(BluetoothDevice device) {
		// Any exception in this block, such as from a null device, leaves the service in
		// STATE_NONE.
		try
		{						
			Log.d("BluetoothChatService", "connect to: " + device);	
			
			// This is set before the old connection is cancelled, so a loss reported by the old
			// ConnectedThread is ignored unless it is the same device.
			connectedAddress = device.getAddress();//连接地址
			receiveBuffer.clear();//清空接收缓冲区
			
			// 取消正在进行的连接 Cancel any thread attempting to make a connection
			if (state == STATE_CONNECTING) {
				// A pending ConnectThread is cancelled only while the state is STATE_CONNECTING.
				if (connectThread != null) {connectThread.cancel(); connectThread = null;}
			}
	
			// 取消已建立的连接 Cancel any thread currently running a connection
			if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
	
			// 取消当前的接受线程 Cancel the accept thread because we only want to connect to one device
			if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
			
			// 取消当前数据接收线程 Cancel any thread currently running a read
			if (readThread != null) {readThread.clearBuffer(); readThread.interrupt(); readThread = null;}
			
	
			// 启动线程，链接到服务器 Start the thread to connect with the given device					
			connectThread = new ConnectThread(this, device);
			connectThread.start();
		
			// The state becomes STATE_CONNECTING only after the thread has started.
			setState(STATE_CONNECTING);		
		
		} catch (Exception e){setState(STATE_NONE);} 
	}

	/**
	 * 通过BluetoothSocket建立连接<br>
	 * 启动ConnectedThread来管理连接<br>
	 * 向UI线程返回连接建立成功信号<br>
	 * Start the ConnectedThread to begin managing a Bluetooth connection
	 * @param socket  BluetoothSocket
	 * @param device  The BluetoothDevice that has been connected
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Called by ConnectThread after it has cleared its own field, and by AcceptThread while it
		// holds this lock. Every earlier thread is cancelled first, so only one ConnectedThread
		// and one ReadThread use receiveBuffer.
		Log.d("BluetoothChatService", "connected");		

		// 取消正在进行的连接 Cancel the thread that completed the connection
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}

		// 取消当前的连接线程 Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

		// 取消当前的接受线程 Cancel the accept thread because we only want to connect to one device
		if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
		
		// 取消当前数据接收线程 Cancel any thread currently running a read
		if (readThread != null) {readThread.clearBuffer(); readThread.interrupt(); readThread = null;}
		
		// 开始管理蓝牙连接线程 Start the thread to manage the connection and perform transmissions
		connectedThread = new ConnectedThread(this, socket);
		// The socket passed in stays open; only the server socket and older sockets are closed
		// above.
		connectedThread.start();
		
		// 启动数据解析线程
		readThread = new ReadThread(this);
		readThread.start();

		// 给UI线程返回连接成功的消息 Send the name of the connected device back to the UI Activity
		Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
		// The device name may be null and is passed as is under "device_name".
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);

		// STATE_CONNECTED is set last, after both threads are running and the name message is
		// queued. AcceptThread's loop stops on it.
		setState(STATE_CONNECTED);
	}

	/** 
	 * 写入蓝牙
	 * @param out 数据字节数组
	 */
	public void write(byte[] out) {
		// 复制出已连接的线程 Create temporary object
		ConnectedThread r1;
		// 同步已连接
		// Synchronize a copy of the ConnectedThread
		synchronized (this) {
			// Writes made while not connected are dropped silently.
			if (state != STATE_CONNECTED) return;
			// Only the reference is taken under the lock, so a blocking write does not hold up
			// state changes.
			r1 = connectedThread;
		}
				
		{
			// 进行写操作
			// Perform the write unsynchronized
			r1.write(out);				
		}
	}	

	/**
	 * 启动服务、服务器模式 Start the chat service. Specifically start AcceptThread to begin a session in listening (server) mode. */
	public synchronized void start() {
		// Tears down every thread, including an old AcceptThread, before listening again.
		// ConnectThread also calls this after a failed connect.
		Log.d("BluetoothChatService", "start");

		// 取消正在进行的连接 Cancel any thread attempting to make a connection
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}

		// 取消当前的连接线程 Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
		
		// 取消当前数据接收线程 Cancel any thread currently running a read
		if (readThread != null) {readThread.clearBuffer(); readThread.interrupt(); readThread = null;}

		if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
				
		// 启动线程，监听Socket Start the thread to listen on a BluetoothServerSocket
			acceptThread = new AcceptThread(this);
			acceptThread.start();
		
		setState(STATE_LISTEN);		
	}

	/** 
	 * 停止所有线程<br> Stop all threads
	 */
	public synchronized void stop() {
		// Ends all four threads. ReadThread's buffer is emptied before the thread is interrupted.
		Log.d("BluetoothChatService", "stop");

		// 取消正在进行的有效线程 Cancel any thread attempting to make a connection
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}

		// 取消已连接线程 Cancel any thread currently running a connection
		if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
		
		//取消服务线程
		if (acceptThread != null) {
			acceptThread.cancel(); 
			acceptThread = null;
		}			
		
		// 取消当前数据接收线程 Cancel any thread currently running a read
		if (readThread != null) {readThread.clearBuffer(); readThread.interrupt(); readThread = null;}
		
		setState(STATE_NONE);		
	}

}
