/*
 * Stand-in for the map SDK: one item of an item overlay (point, title, marker).
 */
package com.amap.mapapi.core;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The marker for a drawing state; null draws none. */
	public Drawable getMarker(int state) {
		return marker;
	}

	public String getTitle() {
		return title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
