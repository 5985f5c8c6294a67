/*
 * Checks the exact bytes that the protocol packet classes produce for the UDP link and the
 * Bluetooth link. Each expected array is written out literally, so a change to field order, byte
 * order, length counting or checksum shows up as a mismatch. The UDP cases show the checksum as
 * the XOR of every body byte after the length field. The Bluetooth ASCII case checks that the body
 * is scrambled with the time value and that the checksum covers the scrambled bytes.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertArrayEquals;

import com.velvalio.androidgps.protocol.AsciiPacket;
import com.velvalio.androidgps.protocol.DualTextPacket;
import com.velvalio.androidgps.protocol.BluetoothEmptyBody;
import com.velvalio.androidgps.protocol.EmptyBody;
import com.velvalio.androidgps.protocol.BluetoothHeader;
import com.velvalio.androidgps.protocol.PacketHeader;
import com.velvalio.androidgps.protocol.TextBytePacket;
import com.velvalio.androidgps.protocol.TextPacket;
import com.velvalio.androidgps.protocol.TextTwoBytePacket;

import java.util.Arrays;

import org.junit.Test;

public class PacketBuildersTest {
    /**
     * Each int is cut to its low 8 bits, so literals such as 0x81 or 0x7F can be written unsigned
     * and still match signed Java bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void udpHeaderAndBodiesCarrySequenceLengthTextChecksumAndEnd() throws Exception {
        // The int argument appears little-endian: 0x12345678 becomes 78 56 34 12, between the type
        // byte 2 and the last byte 3.
        assertArrayEquals(bytes(0x7E, 0x5E, 0x02, 0x78, 0x56, 0x34, 0x12, 0x03),
                new PacketHeader((byte) 2, 0x12345678, (byte) 3).getData());
        assertArrayEquals(bytes(0x02, 0x01, 0, 0, 0, 0x7F), new EmptyBody(0x0102).getData());
        // Text is UTF-16LE behind a two-byte length, so "ab" gives 04 00 61 00 62 00. The length
        // 06 counts that prefix plus the text. The checksum is 04^61^62 = 07.
        assertArrayEquals(bytes(0x05, 0, 0x06, 0, 0x04, 0, 'a', 0, 'b', 0, 0x07, 0x7F), new TextPacket(5, "ab").getData());
        // The extra byte 09 raises the length to 7 and the checksum to 07^09 = 0E.
        assertArrayEquals(bytes(0x05, 0, 0x07, 0, 0x04, 0, 'a', 0, 'b', 0, 0x09, 0x0E, 0x7F),
                new TextBytePacket(5, "ab", (byte) 9).getData());
        assertArrayEquals(bytes(0x05, 0, 0x09, 0, 0x04, 0, 'a', 0, 'b', 0, 0x0A, 0x01, 0x01, 0x0D, 0x7F),
                new TextTwoBytePacket(5, "ab", (byte) 10, (byte) 1).getData());
        // Two texts make the length 2+4+2+2 = 10. The checksum is 04^61^62^02^63 = 66.
        assertArrayEquals(bytes(0x01, 0, 0x0A, 0, 0x04, 0, 'a', 0, 'b', 0, 0x02, 0, 'c', 0, 0x66, 0x7F),
                new DualTextPacket(1, "ab", "c").getData());
    }

    @Test
    public void bluetoothFramesCarryTheScrambledKeyAndType() {
        assertArrayEquals(bytes(0x7E, 0x5E, 0x01, 0x04, 0x03, 0x02, 0x01), new BluetoothHeader((byte) 1, 0x01020304).getData());
        assertArrayEquals(bytes(0x81, 0, 0, 0x7F, 0x5E), new BluetoothEmptyBody(0x81).getData());
        byte[] frame = new AsciiPacket(1, "abcdef123456", (byte) 3, 1700000000L).getData();
        // Bytes 2 to 14 are the 13 scrambled body bytes that follow the type byte and the length
        // byte 13.
        byte[] body = Arrays.copyOfRange(frame, 2, 15);
        byte xor = 0;
        for (byte b : body) {
            xor ^= b;
        }
        assertArrayEquals(bytes(0x01, 13), Arrays.copyOfRange(frame, 0, 2));
        assertArrayEquals(bytes(xor, 0x7F, 0x5E), Arrays.copyOfRange(frame, 15, 18));
        // Applying scramble again with the same time value gives back the 12 characters and the
        // byte 3, so the scramble undoes itself.
        assertArrayEquals(bytes('a', 'b', 'c', 'd', 'e', 'f', '1', '2', '3', '4', '5', '6', 3),
                GeoUtils.scramble(1700000000L, body));
    }
}
