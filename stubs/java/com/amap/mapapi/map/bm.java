/*
 * Stand-in for the map SDK: a pair of pixel or tile coordinates.
 */
package com.amap.mapapi.map;

public class bm {
	public int a;
	public int b;
}
