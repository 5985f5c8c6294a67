/*
 * Six-byte frame for a command with no text: a 2-byte little-endian command, a zero message
 * length, a zero byte in the checksum position, then 0x7F.
 */
package com.velvalio.androidgps.protocol;

public final class EmptyBody {
	private byte[] data;

	public EmptyBody(int command) {
		data = new byte[6];
		
		data[0] = (byte) ((command >> 0) & 0xff);
		data[1] = (byte) ((command >> 8) & 0xff);
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x7F;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
