/*
 * Map overlay holding at most one marker item plus an ordered list of GeoPoints that form a route.
 * setItem replaces the item list and calls populate, and clear empties both lists. When flag is
 * false, draw projects each item to pixels, writes its title in blue and sets its marker bounds,
 * then joins the route points with red 2-pixel lines. super.draw runs afterwards whatever the
 * value of flag.
 */
package com.velvalio.androidgps.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;

import java.util.ArrayList;

public final class RouteOverlay extends ItemizedOverlay {
	private final ArrayList items = new ArrayList();
	private final ArrayList points = new ArrayList();

	@Override
	public final int size() {
		return items.size();
	}

	@Override
	protected final OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	public final void draw(Canvas canvas, MapView mapview, boolean flag) {
		if (!flag) {
			// Save and restore bracket the custom drawing, so the canvas state is as before when
			// super.draw runs.
			canvas.save(Canvas.ALL_SAVE_FLAG);

			Projection projection = mapview.getProjection();
			int i = items.size();
			Point point = new Point();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			for (int j = 0; j < i; j++) {
				OverlayItem overlayitem = (OverlayItem) items.get(j);
				Drawable drawable = overlayitem.getMarker(0);
				projection.toPixels(overlayitem.getPoint(), point);
				// boundCenterBottom sets the marker bounds so that super.draw draws it with its
				// bottom centre on the point.
				if (drawable != null)
					boundCenterBottom(drawable);

				String s = overlayitem.getTitle();
				if (s != null && s.length() > 0) {
					paint.setColor(Color.BLUE);
					paint.setTextSize(15F);
					// The title's baseline starts 10 px right of and 10 px below the item's pixel
					// position.
					canvas.drawText(s, point.x + 10, point.y + 10, paint);
				}
			}

			boolean visible = false;
			Point prevPoint = null;
			int width = mapview.getWidth();
			int height = mapview.getHeight();

			paint.setColor(Color.RED);
			paint.setStrokeWidth(2);
			for (int j = 0, size = points.size(); j < size; j++) {
				Point p = projection.toPixels((GeoPoint) points.get(j), null);
				// The first route point only seeds prevPoint, so lines start from the second
				// point.
				if (prevPoint == null) {
					prevPoint = p;
				} else {
					// The off-screen test allows x equal to width and y equal to height. A line
					// into an off-screen point is drawn only if the previous step was on screen,
					// so a run of off-screen points stays unjoined. prevPoint still follows those
					// points, so the next on-screen point is joined back to the last off-screen
					// one.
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
							// A skipped point leaves prevPoint unchanged, so distance is measured
							// from the last drawn point. From (100,100), a point at (101,102) is
							// skipped, and a later point at (103,100) is joined to (100,100).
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

		super.draw(canvas, mapview, flag);
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
	}

	public void setItem(OverlayItem item) {
		items.clear();
		items.add(item);
		populate();
	}

	public void clear() {
		points.clear();
		items.clear();
	}
}
