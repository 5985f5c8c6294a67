/*
 * Stand-in for the map SDK's MapView (a renderer, not rebuilt): no tiles, a plain background in
 * the chosen display mode, and the overlays drawn through a Web Mercator projection.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(29563010, 106551560);
	private int zoom = 14;
	private boolean first;
	private boolean second;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<ItemizedOverlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		invalidate();
	}

	public int getZoom() {
		return zoom;
	}

	/** First display mode (satellite). */
	public void setFirst(boolean on) {
		first = on;
		invalidate();
	}

	/** Second display mode (traffic). */
	public void setSecond(boolean on) {
		second = on;
		invalidate();
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isSecond() {
		return second;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(first ? 0xFF3A5F3A : second ? 0xFFF4E9C8 : 0xFFE8E4D8);
		for (ItemizedOverlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
