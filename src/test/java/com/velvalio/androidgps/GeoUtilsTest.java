/*
 * Checks GeoUtils' helpers one call at a time: four-byte coordinate decoding, compass names for
 * angles, SHA-256 hex of GB2312 text and the timestamp-keyed XOR scramble, plus an address lookup
 * that needs the test servers running as HTTP proxy.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.StandIns;

public class GeoUtilsTest {
    @Test
    public void coordinatesDecodeFromDegreesMinutesAndTenThousandthsOfAMinute() {
        // 106 degrees, 34 minutes, 0.4386 minute
        assertEquals(106 + 34 / 60.0 + 0.4386 / 60.0, GeoUtils.decodeCoordinate(new byte[] { 106, 34, 0x11, 0x22 }), 1e-9);
        // The last two bytes are a big-endian count of ten-thousandths of a minute: 0x1B6C is
        // 7020, so 0.7020 minute on top of 33 minutes gives 33.702.
        assertEquals(29 + 33.702 / 60.0, GeoUtils.decodeCoordinate(new byte[] { 29, 33, 0x1B, 0x6C }), 1e-9);
        // Fewer than four bytes decode to exactly 0 instead of throwing.
        assertEquals(0, GeoUtils.decodeCoordinate(new byte[] { 29, 33, 0x1B }), 0);
        // past 127 degrees, and the sign flag 0x40 beside the minutes
        assertEquals(130 + 21.9 / 60.0, GeoUtils.decodeCoordinate(new byte[] { (byte) 130, 21, 0x23, 0x28 }), 1e-9);
        // The flag rides in the minutes byte: 33 | 0x40 still reads as 33 minutes, and the whole
        // value comes out negative.
        assertEquals(-(29 + 33 / 60.0), GeoUtils.decodeCoordinate(new byte[] { 29, 33 | 0x40, 0, 0 }), 1e-9);
    }

    @Test
    public void addressKeepsItsPartsWhenTheLastAreEmpty() throws Exception {
        StandIns servers = Host.startServers();
        try {
            assertEquals("黑龙江省佳木斯市前进区长安路", GeoUtils.getAddress(130.3650, 46.8000)); // no building
        } finally {
            servers.stop();
        }
    }

    @Test
    public void directionsNameTheCompassSectors() {
        String[] expected = { "正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北", "正北" };
        // 360 wraps back to the first name.
        for (int i = 0; i <= 8; i++) {
            assertEquals("angle " + i * 45, expected[i], GeoUtils.getDirection(i * 45));
        }
        // One degree either side of north already falls in a diagonal sector, so only the exact
        // angle gets the first name.
        assertEquals("东北", GeoUtils.getDirection(1));
        assertEquals("西北", GeoUtils.getDirection(359));
    }

    @Test
    public void sha256HexHashesTheGb2312Bytes() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", GeoUtils.sha256Hex("abc"));
        assertEquals("703b0c61f8d1992219404ea74b79ef3edc6638bdecf7499f94c93334f0086fe6", GeoUtils.sha256Hex("中"));
    }

    @Test
    public void scrambleXorsWithTheTimestampsSequenceAndUndoesItself() {
        byte[] body = new byte[13];
        for (int i = 0; i < 13; i++) {
            body[i] = (byte) i;
        }
        byte[] scrambled = GeoUtils.scramble(1700000000L, body.clone());
        assertArrayEquals(new byte[] { (byte) 0xba, 0x6d, 0x64, 0x65, (byte) 0xd6, 0x08, 0x2d, 0x44, (byte) 0xda,
                (byte) 0x95, 0x2e, 0x61, (byte) 0x97 }, scrambled);
        assertArrayEquals(body, GeoUtils.scramble(1700000000L, scrambled));
        // XOR over zero bytes yields the keystream itself, so timestamps 0 and 1 share their first
        // three key bytes.
        assertArrayEquals(GeoUtils.scramble(1, new byte[3]), GeoUtils.scramble(0, new byte[3]));
    }
}
