package com.velvalio.androidgps.protocol;

/**
 * Same layout as BluetoothHeader with one extra trailing byte after the little-endian contents.
 */
public final class PacketHeader {
	private byte[] data;

	public PacketHeader(byte command, int contents, byte contents2) {
		// The seven bytes of BluetoothHeader, with contents2 as the eighth.
		data = new byte[8];

		data[0] = 0x7E;
		data[1] = 0x5E;
		data[2] = (byte) (command);

		// Example: contents 0x01020304 gives 04 03 02 01.
		data[3] = (byte) ((contents) & 0xFF);
		data[4] = (byte) (((contents) >> 8) & 0xFF);
		data[5] = (byte) (((contents) >> 16) & 0xFF);
		data[6] = (byte) (((contents) >> 24) & 0xFF);

		data[7] = (byte) contents2;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
