/*
 * Seven-byte header: the 0x7E 0x5E marker, one command byte, then contents as a 32-bit
 * little-endian integer. For example, 0x01020304 is written as 04 03 02 01.
 */
package com.velvalio.androidgps.protocol;

public final class BluetoothHeader {
	private byte[] data;

	public BluetoothHeader(byte command, int contents) {
		data = new byte[7];

		data[0] = 0x7E;
		data[1] = 0x5E;
		data[2] = (byte) (command);

		data[3] = (byte) ((contents) & 0xFF);
		data[4] = (byte) (((contents) >> 8) & 0xFF);
		data[5] = (byte) (((contents) >> 16) & 0xFF);
		data[6] = (byte) (((contents) >> 24) & 0xFF);
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
