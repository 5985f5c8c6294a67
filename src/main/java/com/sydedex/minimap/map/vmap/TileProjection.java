/*
 * Projects latitude and longitude to pixel coordinates, splits pixels into 256-pixel tile indices,
 * and converts between tile indices and quadtree key strings. Typical use chains latLngToPixel,
 * pixelToTile and tileToQuadKey. Each key digit holds one level's x bit (adds 1) and y bit (adds
 * 2), most significant level first. The methods are static and share no state.
 */
package com.sydedex.minimap.map.vmap;

import android.graphics.Point;

import com.amap.mapapi.map.bm;

/**
 * 地图投影
 *
 */
public final class TileProjection {

    private static double clamp(double n, double minValue, double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    /**
     * 经纬度到像素的转换
     * 
     * @param y 纬度
     * @param x 经度
     * @return 返回经纬度的像素坐标
     */
    public static bm latLngToPixel(double y, double x) {
        bm pixelXY = new bm();
        
        // Near ±90 degrees, (1 − sin) reaches zero and the log diverges, so the latitude is
        // clamped first.
        y = clamp(y, -85.0511287798, 85.0511287798)
                * Math.PI / 180.0;
        x = clamp(x, -180.0, 180.0) * Math.PI / 180.0;

        // Latitude goes through ln((1+sin)/(1−sin)), so equal steps in degrees spread wider toward
        // the poles.
        y = 3189068.0 * 
                Math.log((1.0 + Math.sin(y)) / (1.0 - Math.sin(y)));
        
        // Adding 0.5 before the int cast rounds the non-negative result to the nearest pixel; a is
        // stored from x.
        pixelXY.a = ( int ) clamp(
                (2.0037508342789244E07 + (x * 6378137.0))
                / (0.14929107086948487)
                + 0.5, 0, 268435455.0);

        // Subtracting the projected latitude makes b grow southward. The difference is cut to a
        // whole number before scaling, unlike x.
        long longO = ( long ) (2.0037508342789244E07 - y);
        pixelXY.b = ( int ) clamp(longO / (0.14929107086948487) + 0.5, 
                0, 268435455.0);
        
        return pixelXY;
    }
    
    public static bm pixelToTile(int pixelX, int pixelY)
    {
        bm tileXY = new bm();
        // Inputs from latLngToPixel are non-negative, so the division acts as a floor: pixel (600,
        // 255) falls in tile (2, 0).
        tileXY.a = pixelX / 256;
        tileXY.b = pixelY / 256;
        return tileXY;
    }

    /**
     * 四叉树键值转换为瓦片坐标
     * 
     * @param quadKey 四叉树键值
     * @return 返回键值所在瓦片的x~y坐标
     */
    public static bm quadKeyToTile(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int levelOfDetail = quadKey.length();
        // Example "213": '2' sets y bit 4, '1' sets x bit 2, and '3' sets both bit-1s, giving x=3,
        // y=5. Other characters leave bits clear, and an empty key gives (0, 0).
        for (int i = levelOfDetail; i > 0; i--) {
            int mask = 1 << (i - 1);
            char c = quadKey.charAt(levelOfDetail - i);
            switch (c) {
                case '0':
                    tileX &= (~mask);
                    tileY &= (~mask);
                    break;

                case '1':
                    tileX |= mask;
                    tileY &= (~mask);
                    break;

                case '2':
                    tileX &= (~mask);
                    tileY |= mask;
                    break;

                case '3':
                    tileX |= mask;
                    tileY |= mask;
                    break;
            }
        }
        bm tileXY = new bm();
        tileXY.a = tileX;
        tileXY.b = tileY;
        return tileXY;
    }
  
    /**
     * 瓦片坐标转换为四叉树键值
     * 
     * @param tileX 瓦片x坐标
     * @param tileY 瓦片y坐标
     * @param levelOfDetail zoom级别
     * @return 返回瓦片的四叉树键值
     */
    public static String tileToQuadKey(int tileX, int tileY, int levelOfDetail) {
        StringBuffer quadKey = new StringBuffer();
        // Example (3, 5, 3) reads masks 4, 2, 1 to give digits 2, 1, 3, so "213". A level of zero
        // or less returns an empty string.
        for (int i = levelOfDetail; i > 0; i--) {
            int digit = 0;
            long mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            quadKey.append(digit);
        }
        return (quadKey.toString());
    }

    /**
     * 四叉树键值转换为瓦片坐标
     * 
     * @param quadKey 四叉树键值
     * @return 返回键值所在瓦片的x~y坐标
     */
    public static Point quadKeyToPoint(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int levelOfDetail = quadKey.length();
        // Decodes exactly like quadKeyToTile but returns an android.graphics.Point.
        for (int i = levelOfDetail; i > 0; i--) {
            int mask = 1 << (i - 1);
            char c = quadKey.charAt(levelOfDetail -i); 
            switch (c) {
                case '0':
                    tileX &= (~mask);//清零; //~取反
                    tileY &= (~mask);
                    break;

                case '1':
                    tileX |= mask; //&是按位与-同为1时为1，|是按位或-有一个为1时为1
                    tileY &= (~mask);
                    break;

                case '2':
                    tileX &= (~mask);
                    tileY |= mask;
                    break;

                case '3':
                    tileX |= mask;
                    tileY |= mask;
                    break;
            }
        }
        Point quadKeyPoint = new Point();
        quadKeyPoint.x = tileX;
        quadKeyPoint.y = tileY;
        return quadKeyPoint;
    }
}
