/*
 * Five-byte frame for a command with no payload: the low command byte, a zero length, a zero where
 * AsciiPacket puts its checksum, then 0x7F 0x5E.
 */
package com.velvalio.androidgps.protocol;

public final class BluetoothEmptyBody {
	private byte[] data;

	public BluetoothEmptyBody(int command) {
		data = new byte[5];

		data[0] = (byte) ((command >> 0) & 0xff);
		data[1] = 0x00;
		data[2] = 0x00;
		data[3] = 0x7F;
		data[4] = 0x5E;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
