/*
 * Stand-in for the map SDK: the base of item overlays. A subclass gives the items (size(),
 * createItem(int)); populate() takes them in, and drawing puts each item's marker at its point.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay {
	private final List<OverlayItem> populated = new ArrayList<OverlayItem>();

	public abstract int size();

	protected abstract OverlayItem createItem(int i);

	protected final void populate() {
		populated.clear();
		for (int i = 0; i < size(); i++) {
			populated.add(createItem(i));
		}
	}

	/** Sets a marker's bounds so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Draws the markers; shadow is the shadow pass, drawn with nothing here. */
	public void draw(Canvas canvas, MapView view, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (OverlayItem item : populated) {
			Drawable marker = item.getMarker(0);
			if (marker != null) {
				view.getProjection().toPixels(item.getPoint(), p);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}
}
