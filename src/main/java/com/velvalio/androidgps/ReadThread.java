/*
 * Consumer thread that pulls framed packets from the service's shared receiveBuffer, which the
 * connection thread fills byte by byte. It checks the head of the buffer for a frame starting 0x7E
 * 0x5E, with its length byte at index 8, and ending 0x7F 0x5E; a whole frame is removed and posted
 * to the handler as MESSAGE_READ with its length, and bytes that cannot start a frame are dropped.
 * It sleeps 10 ms between passes and stops when interrupted.
 */
package com.velvalio.androidgps;

import android.util.Log;

/**
 * 这个线程运行期间不断从缓冲区提取完整的数据包<br>
 * data receive thread(separate from ConnectedThread)
 *
 */
final class ReadThread extends Thread {
	
	final BluetoothChatService service;
	
	public ReadThread(BluetoothChatService s) {
		super();
		service=s;
	}

	public void run() {
		Log.i("BluetoothChatService", "BEGIN mReadThread");
		
		byte[] buffer = null;		
		
		// 持续从接收缓冲区提取数据包
		while (!isInterrupted()) {			
			try {
				// At least 11 bytes must be queued before the head is examined; shorter data waits
				// for a later pass.
				if(service.receiveBuffer.size() >= 11)
				{
					//接收到的第一个字节为0x7E吗
					if((Byte)service.receiveBuffer.get(0) == 0x7e)
					{
						//接收到的第二个字节为0x5E吗
						if((Byte)service.receiveBuffer.get(1) == 0x5e)
						{
							//第9个字节为数据长度
							int len;
							
							// Masking with 0xff keeps lengths 128 to 255 positive.
							byte ll = (Byte)service.receiveBuffer.get(8);
							len = (ll & 0xff);
							
							//获取char 0x7f位置
							int cpos = len + 8 + 2;
							
							// The end marker sits at len + 10, so a frame spans len + 12 bytes;
							// e.g. len 5 puts 0x7F at index 15 and needs 17 bytes buffered,
							// otherwise nothing is removed and the pass waits.
							if(service.receiveBuffer.size() >= cpos + 2)
							{
								//接收到的第n个字节为0x7f吗
								if((Byte)service.receiveBuffer.get(cpos) == 0x7f)
								{
									//接收到的第n+1个字节为0x5e吗
									if((Byte)service.receiveBuffer.get(cpos+1) == 0x5e)
									{										
										//取出buffer
										buffer = new byte[cpos+2];
										for(int i=0;i<cpos+2;i++)
										{						
												// Each byte is read from the front and then removed,
												// so index 0 always holds the frame's next byte.
												buffer[i] = (Byte)service.receiveBuffer.get(0);		
												service.receiveBuffer.remove(0);
										}	
										
										// Send the obtained bytes to the UI Activity
										service.handler.obtainMessage(BluetoothChatService.MESSAGE_READ, cpos + 2 , -1, buffer) .sendToTarget();
									}else
									{
										// A frame with a bad end marker is dropped whole, all len
										// + 12 bytes.
										for(int i=0;i<cpos+2;i++)//没通过检验,去除整个数据包
										{
											service.receiveBuffer.remove(0);
										}
									}
								}
								else
								{
									for(int i=0;i<cpos + 2;i++)//没通过检验,去除整个数据包
									{
										service.receiveBuffer.remove(0);
									}
								}
							}						
						}else
						{
							// Without a full start marker only one byte is discarded per pass, so
							// resynchronising moves forward one byte every 10 ms.
							service.receiveBuffer.remove(0);//去除开始位
						}
					}else
					{
						service.receiveBuffer.remove(0);//去除开始位
					}						
				}
				// The exception clears the interrupt flag, so returning here is what stops the
				// loop when interrupted during the sleep.
				try {sleep(10);} catch (InterruptedException e) {return;}														
			}catch(IndexOutOfBoundsException e1){  
				// Index and null errors are logged and the loop continues, skipping that pass's
				// sleep.
				Log.e("BluetoothChatService", "IndexOutOfBoundsException", e1);				
			}catch(NullPointerException e2){
				Log.e("BluetoothChatService", "NullPointerException", e2);				
			}				
		}
	}
	
	public void clearBuffer()
	{
		// Empties the buffer shared with the connection thread; the service calls this just before
		// interrupting the thread.
		service.receiveBuffer.clear();
	}
}
