/*
 * Shows one monitored vehicle on the map. The receiver takes broadcasts on the map action, and a
 * msg 2 update moves the marker in routeOverlay, extends its track, centres the map and shows the
 * vehicle text. showHint and the Handler keep that text up for a fixed delay after the latest
 * update, and msg 99 brings it back if it was hidden. The menu opens the map-display dialog over
 * the checked array, and back asks the parent Tabs screen whether to exit.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;
import com.mobclick.android.MobclickAgent;
import com.velvalio.androidgps.map.RouteOverlay;

/**
 * 地图监控：显示监控车辆的位置、轨迹和实时信息
 */
public class ABCMap extends Activity {
	/** 两种互斥的地图显示方式：卫星地图、实时交通 */
	boolean[] checked = new boolean[2];
	/** 地图控件，显示方式也在它上面设置 */
	MapView mapView;
	/**
	 * True while the hint is off screen; showHint clears it, and msg 99 reads it so that a hint
	 * already showing is not restarted.
	 */
	boolean hintHidden = true;
	final RouteOverlay routeOverlay = new RouteOverlay();
	private final Handler handler = new Handler();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			switch (b.getInt("msg")) {
			case 2:
				// 车辆位置更新：移动车辆标记，延长轨迹，并以车辆为中心
				if (b.getBoolean("newBus")) {
					// A different vehicle's update clears the old track first, so the track holds
					// only the new vehicle's points.
					routeOverlay.clear();
				}
				// Degree strings are scaled to integer millionths and truncated by the cast; for
				// example "29.5634567" becomes 29563456.
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(b.getString("GLat")) * 1E6),
						(int) (Double.parseDouble(b.getString("GLon")) * 1E6));
				OverlayItem item = new OverlayItem(point, b.getString("BusNo"), b.getString("Infos"));
				// 车辆图标按状态选取，与车辆列表相同
				String state = (String) ((GPSData) getApplication()).getStateMap().get(b.getString("Status"));
				item.setMarker(getResources().getDrawable("停车".equals(state) ? R.drawable.car_yellow
						: "行驶".equals(state) ? R.drawable.car_green : "熄火".equals(state) ? R.drawable.car_red
								: "定位中".equals(state) ? R.drawable.car_gray : R.drawable.car_black));
				routeOverlay.setItem(item);
				routeOverlay.addPoint(point);
				mapView.setCenter(point);
				((TextView) findViewById(R.id.text)).setText(Html.fromHtml(b.getString("BusNo") + "<br />" + b.getString("Infos")));
				// Each update restarts the hide delay, so the text stays up as long as updates
				// keep arriving within it.
				showHint();
				break;
			case 99:
				// 切换到地图页时重新显示车辆信息
				if (hintHidden && ((TextView) findViewById(R.id.text)).length() > 0) {
					// Shown again only when hidden and the text view already holds an earlier
					// update; an empty view means no position has arrived yet.
					showHint();
				}
				break;
			}
		}
	};

	/** 显示车辆信息提示，5秒后隐藏 */
	private void showHint() {
		findViewById(R.id.text).setVisibility(View.VISIBLE);
		hintHidden = false;
		// Pending hides are cancelled first so only the newest delay can hide the text; otherwise
		// an older post would hide it early.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new HideHintRunnable(this), 5000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abcmap);
		mapView = (MapView) findViewById(R.id.map);
		mapView.getOverlays().add(routeOverlay);
		findViewById(R.id.refresh).setOnClickListener(new MapBroadcastClickListener(this));
		// Registered last, after mapView and the overlay exist; only senders holding the named
		// permission reach it.
		registerReceiver(receiver, new IntentFilter("com.velvalio.broadcast.map"), "com.velvalio.androidgps.permission.BROADCAST", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 20, 0, "地图显示");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 20 is the item added in onCreateOptionsMenu; the checked array goes to the dialog, so
		// its ticks start from the stored choices.
		if (item.getItemId() == 20) {
			new AlertDialog.Builder(this).setTitle("地图显示")
					.setMultiChoiceItems(new String[] { "卫星地图", "实时交通" }, checked, new AbcMultiChoiceListener(this))
					.setPositiveButton("确定", new AbcApplyListener(this))
					.setNegativeButton("取消", new AbcIgnoreListener(this)).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press counts, and returning true keeps the default back
		// action from finishing the tab.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出监控平台?")
					.setPositiveButton("确定", new TabsExitListener((Tabs) getParent()))
					.setNegativeButton("取消", new AbcCancelListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
