/*
 * Frames a UTF-16LE string followed by three bytes, then an XOR checksum and 0x7F, after the same
 * command, length and count fields as TextPacket. The three bytes are contents1, a fixed 0x01 and
 * contents2. The message length counts the count field, the string and those three bytes, so text
 * "a" gives msglen 7 and a 13-byte array.
 */
package com.velvalio.androidgps.protocol;

import java.io.UnsupportedEncodingException;

public final class TextTwoBytePacket {
    private byte[] data;

    public TextTwoBytePacket(int command, String text, byte contents1, byte contents2) throws UnsupportedEncodingException {
        byte[] b = text.getBytes("UTF-16LE");
        data = new byte[4 + 2 + b.length + 1 + 1 + 1 + 1 + 1];

        int msglen = 2 + b.length + 1 + 1 + 1;
        data[0] = (byte) ((command >> 0) & 0xff);
        data[1] = (byte) ((command >> 8) & 0xff);

        data[2] = (byte) ((msglen >> 0) & 0xff);
        data[3] = (byte) ((msglen >> 8) & 0xff);

        data[4] = (byte) ((b.length >> 0) & 0xff);
        data[5] = (byte) ((b.length >> 8) & 0xff);
        for (int i = 0; i < b.length; i++) {
            data[6 + i] = b[i];
        }

        data[6 + b.length + 0] = contents1;
        data[6 + b.length + 1] = (byte)0x01;
        data[6 + b.length + 2] = contents2;

        // The XOR covers data[4] through contents2, including the fixed 0x01.
        byte xor = data[4];

        for (int i = 5; i < data.length - 2; i++) {
            xor = (byte)(xor ^ data[i]);
        }

        data[6 + b.length + 3] = xor;
        data[6 + b.length + 4] = 0x7F;
    }

    public byte[] getData() {
        return data;
    }
    public int getLength() {
        return data.length;
    }

}
