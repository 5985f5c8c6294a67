/*
 * Lists alarms in an expandable list whose groups and children come from alarmSummaries and
 * alarmDetails. The receiver does not touch the lists: each broadcast's extras are copied into a
 * what-1 message for AlarmListHandler, so list changes happen when that handler runs. onCreate
 * takes the vehicle, status and alarm-name maps from the GPSData application before registering
 * the receiver.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报警列表：组为报警概述，子项为报警详情，新的报警在最前
 */
public class AlarmList extends ExpandableListActivity {
	HashMap busInfoMap;
	HashMap statusNames;
	HashMap alarmNames;
	/**
	 * Kept in step by index: group i's summary and, at the same index in alarmDetails, the list of
	 * that alarm's child lines.
	 */
	final ArrayList alarmSummaries = new ArrayList();
	final ArrayList alarmDetails = new ArrayList();
	AlarmListAdapter adapter;
	final AlarmListHandler handler = new AlarmListHandler(this);
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = handler.obtainMessage(1);
			msg.setData(intent.getExtras());
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GPSData data = (GPSData) getApplication();
		busInfoMap = data.getVehicleDataMap();
		statusNames = data.getStateMap();
		alarmNames = data.getAlarmTextMap();
		adapter = new AlarmListAdapter(this, this);
		setListAdapter(adapter);
		registerReceiver(receiver, new IntentFilter("com.velvalio.broadcast.alarm"), "com.velvalio.androidgps.permission.BROADCAST", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to exit through the parent activity, which must be a Tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出监控平台?")
					.setPositiveButton("确定", new TabsExitListener((Tabs) getParent()))
					.setNegativeButton("取消", new AlarmListCancelListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
