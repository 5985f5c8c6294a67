/*
 * Handles alarm messages for AlarmList. For a message with what 1, it builds a one-line summary
 * from the bus, status and alarm lookup maps and filters it by vehicle type. It then skips any
 * summary already listed, inserts the summary and its details at the top of both lists, refreshes
 * the adapter and broadcasts the alarm to the tabs screen. Every other message code is passed
 * straight to the base Handler.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报警列表的Handler，收到报警数据后过滤、去重，加入列表并发送广播
 */
final class AlarmListHandler extends Handler {
	private final AlarmList alarmList;

	AlarmListHandler(AlarmList localAlarmList) {
		this.alarmList = localAlarmList;
	}

	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg)
	{
		/// 解析消息体
		Bundle localBundle = msg.getData();
		switch (msg.what)
		{
			case 1:
				HashMap<String,Object> map = (HashMap<String, Object>) localBundle.get("Data");
				// busInfoMap is keyed by the raw BusId object. Index 2 of the stored array is the
				// bus number shown, and index 27 is the type used by the filter.
				String[] busInfo = (String[]) this.alarmList.busInfoMap.get(map.get("BusId"));
				String busNo = busInfo[2];
				map.get("BusId").toString();
				///状态名称
				String statusName = (String)this.alarmList.statusNames.get(map.get("Status").toString());
				///报警名称
				String alarmName = (String)this.alarmList.alarmNames.get(map.get("AlarmId").toString());
				String timeStr = map.get("Time").toString();
				///组合上述信息产生概述
				String summary = busNo + "(" + statusName + ")" + "  " + alarmName + "  " + timeStr.split(" ")[1];
				///类型为33的车辆只显示指定的报警
				int passFilter = 1;
				// Vehicles whose type field is "33" pass only for the seven alarm ids listed.
				// Alarms from all other vehicles always pass.
				if (busInfo[27].equals("33"))
				{
					String alarmId = map.get("AlarmId").toString();
					if ((alarmId.equals("49"))||
					 alarmId.equals("18")||
					 alarmId.equals("21")||
					 alarmId.equals("22")||
					 alarmId.equals("38")||
					 alarmId.equals("39")||
					 alarmId.equals("48")) {
						passFilter = 1;
					} else {
						passFilter = 0;
					}
				} else {
					passFilter = 1;
				}
				if (passFilter == 1) {
					///已存在相同概述的报警不再添加
					int isNew = 1;
					// The check compares the full summary text. A repeat of the same bus, status,
					// alarm and clock time is dropped, while any later time counts as new.
					for (int i1 = 0; i1 < this.alarmList.alarmSummaries.size(); i1++) {
						String currentSummary = this.alarmList.alarmSummaries.get(i1).toString();
						if (currentSummary.equals(summary)) {
							isNew = 0;
							break;
						}
					}
					if (isNew == 0) {
						// This break leaves the switch, so nothing is inserted and no broadcast is
						// sent.
						break;
					}
					String speed = map.get("Speed").toString() + " KM/H ";
					///根据角度得到方向
					String direction = GeoUtils.getDirection(Integer.parseInt(map.get("Angle").toString()));
					String location = map.get("Address").toString();
					String alarmPreVal = map.get("AlarmPreVal").toString();
					String alarmVal = map.get("AlarmVal").toString();
					// The summary and the details are both inserted at index 0, which keeps their
					// positions aligned for the adapter.
					this.alarmList.alarmSummaries.add(0, summary);
					ArrayList<String> alarmDetail = new ArrayList<String>();
					///两个报警值都不为空时才显示
					if (!(alarmPreVal.equals("")) && !(alarmVal.equals(""))) {
							alarmDetail.add(alarmPreVal + " " + alarmVal);
					}
					alarmDetail.add("速度:" + speed + " 方向:" + direction + " 位置:" + location + " 报警时间： " + timeStr);
					this.alarmList.alarmDetails.add(0, alarmDetail);
					this.alarmList.adapter.notifyDataSetChanged();
					Intent intent = new Intent();
					msg.getData();
					// Code 8 is sent with the bus number, status name and alarm name under the
					// tabs broadcast action, for a receiver elsewhere to handle.
					intent.putExtra("msg", 8);
					intent.putExtra("BusNo", busNo);
					intent.putExtra("StatusName", statusName);
					intent.putExtra("AlarmName", alarmName);
					intent.setAction("com.velvalio.broadcast.tabs");
					this.alarmList.sendBroadcast(intent);
					break;
				}
			break;
		}
		super.handleMessage(msg);
	}
}
