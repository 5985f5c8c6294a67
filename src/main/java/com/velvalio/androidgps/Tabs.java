/*
 * Hosts the tab screens after login and routes broadcasts on the tabs action. msg 9 becomes a msg
 * 88 broadcast to the service action, and any other msg becomes a MainTabsHandler message with
 * that what and the same extras. onCreate reads the user info, registers the receiver and starts
 * TabsRefreshThread. onResume moves to the alarm tab once when the application's menu type is 1.
 * The options menu and back key open call and exit dialogs, and onDestroy unregisters the receiver
 * and unbinds serviceConnection.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录后的主界面：车辆列表、车辆监控、地图监控、报警四个标签页，并绑定GPSService
 */
public class Tabs extends TabActivity {
	ProgressDialog progressDialog;
	AlertDialog changePasswordDialog;
	HashMap buses;
	ArrayList companies;
	HashMap statuses;
	TabHost tabHost;
	String currentBusId = "";
	BusIdSender busSender;
	final TabsServiceConnection serviceConnection = new TabsServiceConnection(this);
	final MainTabsHandler messageHandler = new MainTabsHandler(this);
	String[] userInfo;
	int alarmCount = 0;
	NotificationManager notificationManager;
	Intent notifyIntent;
	PendingIntent pendingIntent;
	Notification notification;
	int notificationId = 1;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			int msg = data.getInt("msg");
			// Refresh requests return here and never reach the handler.
			if (msg == 9) {
				// 地图的刷新按钮：请服务重新请求当前车辆的实时信息
				Intent refresh = new Intent("com.velvalio.broadcast.service");
				refresh.putExtra("msg", 88);
				sendBroadcast(refresh);
				return;
			}
			Message message = messageHandler.obtainMessage(msg);
			message.setData(data);
			messageHandler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = ((GPSData) getApplication()).getUserInfo();
		registerReceiver(receiver, new IntentFilter("com.velvalio.broadcast.tabs"), "com.velvalio.androidgps.permission.BROADCAST", null);
		new TabsRefreshThread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GPSData data = (GPSData) getApplication();
		// 从报警通知返回时显示报警页
		if (data.getMenuType() == 1 && tabHost != null) {
			data.setMenuType(0);
			tabHost.setCurrentTabByTag("tab_alarm");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 1, "修改密码");
		menu.add(Menu.NONE, 2, 2, "客服电话");
		menu.add(Menu.NONE, 3, 3, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// changePasswordDialog has to be built before this menu item is used.
			changePasswordDialog.show();
			return true;
		case 2:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("拨打客服电话?")
					.setPositiveButton("确定", new CallServiceListener(this))
					.setNegativeButton("取消", new TabsDismissListener(this)).show();
			return true;
		case 3:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出监控平台?")
					.setPositiveButton("确定", new TabsExitListener(this))
					.setNegativeButton("取消", new TabsCancelListener(this)).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press counts; returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出监控平台?")
					.setPositiveButton("确定", new TabsExitListener(this))
					.setNegativeButton("取消", new TabsBackListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Both release steps run, so the receiver registration and the service binding must both
		// exist by now.
		unbindService(serviceConnection);
	}
}
