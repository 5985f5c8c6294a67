/*
 * Frames two strings as UTF-16LE: a 2-byte little-endian command, a 2-byte message length, then
 * for each string a 2-byte byte count and its bytes, then an XOR checksum and 0x7F. The message
 * length counts both strings and both count fields. So text0 "ab" with an empty text1 gives msglen
 * 8 and a 14-byte array.
 */
package com.velvalio.androidgps.protocol;

import java.io.UnsupportedEncodingException;

public final class DualTextPacket {
    private byte[] data;

    public DualTextPacket(int command, String text0, String text1) throws UnsupportedEncodingException {
        byte[] b0 = text0.getBytes("UTF-16LE");
        byte[] b1 = text1.getBytes("UTF-16LE");

        int msglen = b0.length + 4 + b1.length;

        data = new byte[2 + 2 + msglen + 1 + 1];

        data[0] = (byte) ((command >> 0) & 0xff);
        data[1] = (byte) ((command >> 8) & 0xff);

        // All length fields keep only 16 bits, so a value above 65535 wraps.
        data[2] = (byte) ((msglen >> 0) & 0xff);
        data[3] = (byte) ((msglen >> 8) & 0xff);
        
        data[4] = (byte) ((b0.length >> 0) & 0xff);
        data[5] = (byte) ((b0.length >> 8) & 0xff);
        for (int i = 0; i < b0.length; i++) {
            data[6 + i] = b0[i];
        }

        data[6 + b0.length + 0] = (byte) ((b1.length >> 0) & 0xff);
        data[6 + b0.length + 1] = (byte) ((b1.length >> 8) & 0xff);
        for (int i = 0; i < b1.length; i++) {
            data[6 + b0.length + 2 + i] = b1[i];
        }  

        // The XOR runs from data[4] to the last byte of text1, covering both count fields and both
        // strings but not the command or the length.
        byte xor = data[4];

        for (int i = 5; i < data.length - 2; i++) {
            xor = (byte)(xor ^ data[i]);
        }

        data[2 + 2 + msglen + 0] = xor;
        data[2 + 2 + msglen + 1] = 0x7F;
    }

    public byte[] getData() {
        return data;
    }
    public int getLength() {
        return data.length;
    }

}
