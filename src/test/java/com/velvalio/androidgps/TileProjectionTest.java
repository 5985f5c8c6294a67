/*
 * Checks TileProjection against fixed expected pairs: latitude and longitude to pixels on a world
 * 2^28 pixels wide, pixels to 256-pixel tiles, and tiles to quad keys and back.
 */
package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.amap.mapapi.map.bm;
import com.sydedex.minimap.map.vmap.TileProjection;

import org.junit.Test;

public class TileProjectionTest {
    private static void assertPair(int a, int b, bm pair) {
        assertEquals(a, pair.a);
        assertEquals(b, pair.b);
    }

    @Test
    public void latLngToPixelIsMercatorOnA2To28World() {
        assertPair(134217728, 134217726, TileProjection.latLngToPixel(0, 0));
        assertPair(213684391, 111126365, TileProjection.latLngToPixel(29.5617, 106.5731));
        // clamped at the Mercator cut-off and the date line
        assertPair(268435455, 20, TileProjection.latLngToPixel(90, 200));
    }

    @Test
    public void tilesAndQuadKeysConvertBothWays() {
        assertPair(1, 1, TileProjection.pixelToTile(511, 256));
        // Each quad key digit, top bit first, is the x bit plus twice the y bit: x 3 (011) and y 5
        // (101) give 2, 1, 3.
        assertEquals("213", TileProjection.tileToQuadKey(3, 5, 3));
        assertPair(3, 5, TileProjection.quadKeyToTile("213"));
        Point p = TileProjection.quadKeyToPoint("213");
        assertEquals(3, p.x);
        assertEquals(5, p.y);
        // An empty key is expected to give tile 0, 0.
        assertPair(0, 0, TileProjection.quadKeyToTile(""));
    }
}
