/*
 * Stand-in for the map SDK: the projection of a MapView, Web Mercator around the view's centre.
 */
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	/** Screen pixels of a point; fills out when given, else returns a new Point. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double[] p = world(point);
		double[] c = world(view.getCenter());
		out.x = (int) Math.round(p[0] - c[0] + view.getWidth() / 2.0);
		out.y = (int) Math.round(p[1] - c[1] + view.getHeight() / 2.0);
		return out;
	}

	private double[] world(GeoPoint point) {
		double size = 256.0 * (1 << view.getZoom());
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		double x = (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
		double y = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * size;
		return new double[] { x, y };
	}
}
