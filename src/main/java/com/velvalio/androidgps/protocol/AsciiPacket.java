/*
 * Builds an 18-byte frame. It holds the low command byte, a length byte of 13, and a 13-byte block
 * with the ASCII password and the number byte in its last slot, passed with the timestamp through
 * GeoUtils.scramble. Then come an XOR of that block and the trailer 0x7F 0x5E.
 */
package com.velvalio.androidgps.protocol;

import com.velvalio.androidgps.GeoUtils;

import java.io.UnsupportedEncodingException;

public final class AsciiPacket {
    private byte[] data;

    public AsciiPacket(int command, String password, byte number, long timestamp) {
        byte xor;
        byte[] temp = new byte[13];
        try {
            byte[] raw = password.getBytes("ascii");
            // Password bytes fill indices 0 to 11. A 13-byte password has its last byte
            // overwritten by number, and a longer one throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < raw.length; i++)
                temp[i] = raw[i];

            temp[12] = number;

            GeoUtils.scramble(timestamp, temp);

            data = new byte[3 + temp.length + 2];
            
            data[0] = (byte) ((command >> 0) & 0xff);

            data[1] = (byte)temp.length;
            xor = 0x00;
            for (int i = 0; i < temp.length; i++) {
                data[2 + i] = temp[i];

                // Seeding with the first byte makes the result the XOR of all 13 block bytes.
                if (i == 0)
                    xor = temp[i];
                else
                    xor = (byte)(xor ^ temp[i]);
            }

            data[2 + temp.length] = xor;

            data[3 + temp.length] = 0x7F;
            data[4 + temp.length] = 0x5E;            
                    
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public byte[] getData() {
        return data;
    }
    public int getLength() {
        return data.length;
    }
}
