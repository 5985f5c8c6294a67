/*
 * Stand-in for the map SDK: the base of item overlays. A subclass gives the items (a(), a(int));
 * b() takes them in, and drawing puts each item's marker at its point.
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 {
	private final List<OverlayItem> populated = new ArrayList<OverlayItem>();

	/** Number of items. */
	public abstract int a();

	/** Item i. */
	protected abstract OverlayItem a(int i);

	/** Takes in the current items (populate). */
	protected final void b() {
		populated.clear();
		for (int i = 0; i < a(); i++) {
			populated.add(a(i));
		}
	}

	/** Sets a marker's bounds so that its bottom centre sits on the point. */
	protected Drawable a(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Draws the markers; shadow is the shadow pass, drawn with nothing here. */
	public void a(Canvas canvas, MapView view, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (OverlayItem item : populated) {
			Drawable marker = item.a(0);
			if (marker != null) {
				view.h().a(item.c(), p);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}
}
