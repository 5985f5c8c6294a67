/*
 * Main menu screen. It shows a six-entry command grid and builds a recharge dialog. Options-menu
 * entries are added each time the menu opens, depending on the selected bus's type field. It reads
 * the vehicle map, state map and user info from GPSData. Broadcasts on the businfo action are
 * turned into MainMenuHandler messages, and so is the recharge menu choice.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainMenu extends Activity {

	ProgressDialog progressDialog;

	private MyReceiver receiver;

	/**
	 * The same map object GPSData holds, so changes made through either reference show in both.
	 */
	HashMap busInfoMap;

	HashMap statusNames;

	HashMap busData;

	String[] userInfo;

	/**
	 * onMenuOpened offers recharge only when this no longer holds its initial empty value.
	 */
	String busId = "";

	/**
	 * Entry 27 decides the extra menus: "33" adds remote settings and recharge, while "37" adds
	 * recharge only.
	 */
	String[] busInfo;

	byte commandType;

	byte commandValue;

	ArrayList menuItems;

	SimpleAdapter menuAdapter;

	Dialog busDialog;

	View rechargeView;

	Handler messageHandler = new MainMenuHandler(this);

	String statusId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainmenu);

		GPSData data = (GPSData) this.getApplication();
		this.busInfoMap = data.getVehicleDataMap();
		this.statusNames = data.getStateMap();

		this.userInfo = data.getUserInfo();

		GridView menuGridView = (GridView) findViewById(R.id.MenuGridView);

		this.menuItems = new ArrayList();

		HashMap item1 = new HashMap();
		item1.put("ItemImage", R.drawable.menu_map);
		item1.put("ItemText", "地图监控");

		HashMap item2 = new HashMap();
		item2.put("ItemImage", R.drawable.menu_lock);
		item2.put("ItemText", "引擎锁上锁");

		HashMap item3 = new HashMap();
		item3.put("ItemImage", R.drawable.menu_unlock);
		item3.put("ItemText", "引擎锁解锁");

		HashMap item4 = new HashMap();
		item4.put("ItemImage", R.drawable.menu_key);
		item4.put("ItemText", "远程寻车");

		HashMap item5 = new HashMap();
		item5.put("ItemImage", R.drawable.menu_lock1);
		item5.put("ItemText", "中控锁上锁");

		HashMap item6 = new HashMap();
		item6.put("ItemImage", R.drawable.menu_unlock1);
		item6.put("ItemText", "中控锁解锁");

		// Added out of creation order, so the grid reads map, engine lock, central lock, remote
		// find, engine unlock, central unlock; TabItemClickListener works on these positions.
		menuItems.add(item1);
		menuItems.add(item2);
		menuItems.add(item5);
		menuItems.add(item4);
		menuItems.add(item3);
		menuItems.add(item6);

		// Each item's "ItemImage" and "ItemText" values fill the views with ids ItemImage and
		// ItemText.
		menuAdapter = new MenuListAdapter(this, this, this.menuItems,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });

		menuGridView.setAdapter(this.menuAdapter);

		menuGridView.setOnItemClickListener(new TabItemClickListener(this));

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 创建充值对话框
		rechargeView = LayoutInflater.from(this).inflate(R.layout.pay,
				null);
		// Built once here; the same pay view and listeners are reused every time the dialog is
		// shown.
		busDialog = new AlertDialog.Builder(this)
				.setTitle("充值")
				.setView(rechargeView)
				.setPositiveButton("确定", new RechargeClickListener(this))
				.setNegativeButton("取消", new MenuCancelListener(this)).create();

		receiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velvalio.broadcast.businfo");
		registerReceiver(receiver, filter, "com.velvalio.androidgps.permission.BROADCAST", null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		Log.v("Service", "MainMenu on destroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press, with repeat count 0, asks for exit confirmation and is
		// consumed; repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("确定退出监控平台?")
					.setPositiveButton("确定", new TabsExitListener((Tabs) getParent()))
					.setNegativeButton("取消", new MenuDialogCancelListener(this)).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		// Ids 6 and 7 come from the remote-settings submenu. Id 16 is recharge, which sends
		// handler code -2 with an empty bundle.
		case 6:
			// "Enable" goes to LockCommandListener and "disable" to UnlockCommandListener.
			new AlertDialog.Builder(this)
					.setTitle("振动报警转向灯闪烁")
					.setPositiveButton("开启",
							new LockCommandListener(this)).setNegativeButton(
							"关闭", new UnlockCommandListener(this)).create()
					.show();
			break;
		case 7:
			// Here "enable" goes to OilUnlockCommandListener and "disable" to OilCommandListener.
			new AlertDialog.Builder(this)
					.setTitle("锁中控喇叭鸣叫")
					.setPositiveButton("开启",
							new OilUnlockCommandListener(this)).setNegativeButton(
							"关闭", new OilCommandListener(this)).create()
					.show();
			break;
		case 16:
			Message msg = this.messageHandler.obtainMessage();
			Bundle b = new Bundle();
			msg.what = -2;
			msg.setData(b);
			this.messageHandler.sendMessage(msg);
			break;
		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// Items 5 and 16 are removed first so that reopening the menu does not stack duplicate
		// entries.
		menu.removeItem(5);
		menu.removeItem(16);
		// busInfo must have at least 28 entries when it is set.
		if (busInfo != null && busInfo[27].equals("33")) {
			SubMenu subMenu = menu.addSubMenu(Menu.NONE, 5, 6, "远程参数设置")
			.setIcon(R.drawable.ic_menu_account_list);
			subMenu.add(Menu.NONE, 6, Menu.FIRST, "振动报警转向灯闪烁").setIcon(R.drawable.ic_menu_directions);
			subMenu.add(Menu.NONE, 7, Menu.FIRST + 1, "锁中控喇叭鸣叫").setIcon(R.drawable.ic_lock_silent_mode_off);
		}
		// 充值菜单
		if (this.busId != ""  && (busInfo[27].equals("33") || busInfo[27].equals("37"))) {
			menu.addSubMenu(Menu.NONE, 16, 6, "充值")
					.setIcon(R.drawable.ic_menu_month);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume so the analytics session matches the time this screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public static class MyReceiver extends BroadcastReceiver {
		final MainMenu menu;
		public MyReceiver(MainMenu menu){
			this.menu = menu;
	    	System.out.println("MyReceiver");
	    }
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle b = intent.getExtras();
			Message msg = menu.messageHandler.obtainMessage();
			// Codes 1, 2, 4 and 33 keep their value; 3 becomes 6 and 5 becomes 3; any other code
			// is dropped.
			switch (b.getInt("msg")) {
			case 1:
				msg.what = 1;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			case 2:
				msg.what = 2;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			case 3:
				msg.what = 6;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			case 33:
				msg.what = 33;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			case 4:
				msg.what = 4;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			case 5:
				msg.what = 3;
				msg.setData(b);
				menu.messageHandler.sendMessage(msg);
				break;
			}

		}

	}
}
