/*
 * Frames a UTF-16LE string plus one trailing byte: little-endian command, message length, string
 * byte count, string bytes, the contents byte, an XOR checksum and 0x7F. For text "a" the string
 * takes 2 bytes, msglen is 5 and the array is 11 bytes.
 */
package com.velvalio.androidgps.protocol;

import java.io.UnsupportedEncodingException;

public final class TextBytePacket {
    private byte[] data;

    public TextBytePacket(int command, String text, byte contents) throws UnsupportedEncodingException {
        byte[] b = text.getBytes("UTF-16LE");
        data = new byte[4 + 2 + b.length + 1 + 1 + 1];

        int msglen = 2 + b.length + 1;
        data[0] = (byte) ((command >> 0) & 0xff);
        data[1] = (byte) ((command >> 8) & 0xff);

        data[2] = (byte) ((msglen >> 0) & 0xff);
        data[3] = (byte) ((msglen >> 8) & 0xff);

        data[4] = (byte) ((b.length >> 0) & 0xff);
        data[5] = (byte) ((b.length >> 8) & 0xff);
        for (int i = 0; i < b.length; i++) {
            data[6 + i] = b[i];
        }

        data[6 + b.length + 0] = contents;
        // The checksum covers data[4] through the contents byte, so contents is included along
        // with the count and the string.
        byte xor = data[4];

        for (int i = 5; i < data.length - 2; i++) {
            xor = (byte)(xor ^ data[i]);
        }

        data[6 + b.length + 1] = xor;
        data[6 + b.length + 2] = 0x7F;
    }

    public byte[] getData() {
        return data;
    }
    public int getLength() {
        return data.length;
    }

}
