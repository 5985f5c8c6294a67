package com.velvalio.androidgps.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.t;

import java.util.ArrayList;

/**
 * Map overlay that draws labelled items and a red polyline through the added route points.
 */
public final class RouteOverlay extends com.amap.mapapi.map.a_2 {
	private final ArrayList items = new ArrayList();
	private final ArrayList points = new ArrayList();

	@Override
	public final int a() {
		return items.size();
	}

	@Override
	protected final OverlayItem a(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	public final void a(Canvas canvas, MapView mapview, boolean flag) {
		if (!flag) {
			// Everything drawn here is wrapped in save/restore so paint and clip changes do not
			// leak to other overlays.
			canvas.save(31);

			t t = mapview.h();
			int i = items.size();
			Point point = new Point();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			for (int j = 0; j < i; j++) {
				OverlayItem overlayitem = (OverlayItem) items.get(j);
				Drawable drawable = overlayitem.a(0);
				t.a(overlayitem.c(), point);
				if (drawable != null)
					a(drawable);

				String s = overlayitem.b();
				if (s != null && s.length() > 0) {
					paint.setColor(-16776961);
					paint.setTextSize(15F);
					// Labels are offset 10 pixels right and down from the item's screen point.
					canvas.drawText(s, point.x + 10, point.y + 10, paint);
				}
			}

			boolean visible = false;
			Point prevPoint = null;
			int width = mapview.getWidth();
			int height = mapview.getHeight();

			paint.setColor(-65536);
			paint.setStrokeWidth(2);
			// The first point only seeds prevPoint; lines are drawn from the second point on.
			for (int j = 0, size = points.size(); j < size; j++) {
				Point p = t.a((GeoPoint) points.get(j), null);
				if (prevPoint == null) {
					prevPoint = p;
				} else {
					// An off-screen point ends the visible run, but the segment into it is still
					// drawn if the previous point was visible.
					if (p.x < 0 || p.x > width || p.y < 0 || p.y > height) {
						if (visible) {
							canvas.drawLine(prevPoint.x, prevPoint.y, p.x,
									p.y, paint);
						}
						visible = false;
						prevPoint = p;
					} else {
						// points within 2 pixels of the previous one are skipped
						if (Math.abs(prevPoint.x - p.x) > 2
								|| Math.abs(prevPoint.y - p.y) > 2) {
							canvas.drawLine(prevPoint.x, prevPoint.y, p.x,
									p.y, paint);
							visible = true;
							prevPoint = p;
						}
					}
				}
			}

			canvas.restore();
		}

		super.a(canvas, mapview, flag);
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
	}

	/**
	 * Replaces any existing item, so at most one item is held at a time.
	 */
	public void setItem(OverlayItem item) {
		items.clear();
		items.add(item);
		b();
	}

	/**
	 * Does not trigger a redraw; the next draw shows an empty route.
	 */
	public void clear() {
		points.clear();
		items.clear();
	}
}
