/*
 * Frames a string as UTF-16LE: a 2-byte little-endian command, a 2-byte message length, a 2-byte
 * byte count, the bytes, an XOR checksum and 0x7F. Text "hi" gives 4 string bytes, msglen 6 and a
 * 12-byte array.
 */
package com.velvalio.androidgps.protocol;

import java.io.UnsupportedEncodingException;

public final class TextPacket {
	private byte[] data;

	public TextPacket(int command, String text) throws UnsupportedEncodingException {
		byte[] b = text.getBytes("UTF-16LE");
		data = new byte[4 + 2 + b.length + 1 + 1];

		int msglen = 2 + b.length;
		data[0] = (byte) ((command >> 0) & 0xff);
		data[1] = (byte) ((command >> 8) & 0xff);

		data[2] = (byte) ((msglen >> 0) & 0xff);
		data[3] = (byte) ((msglen >> 8) & 0xff);

		data[4] = (byte) ((b.length >> 0) & 0xff);
		data[5] = (byte) ((b.length >> 8) & 0xff);
		for (int i = 0; i < b.length; i++) {
			data[6 + i] = b[i];
		}

		// The XOR spans data[4] through the last string byte and leaves out the command and the
		// message length.
		byte xor = data[4];

		for (int i = 5; i < data.length - 2; i++) {
			xor = (byte) (xor ^ data[i]);
		}

		data[6 + b.length + 0] = xor;
		data[6 + b.length + 1] = 0x7F;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data.length;
	}
}
