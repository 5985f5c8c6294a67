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
				String[] arrayOfString1 = (String[]) this.alarmList.busInfoMap.get(map.get("BusId"));
				String str7 = arrayOfString1[2];
				map.get("BusId").toString();
				///状态名称
				String statusName = (String)this.alarmList.statusNames.get(map.get("Status").toString());
				///报警名称
				String alarmName = (String)this.alarmList.alarmNames.get(map.get("AlarmId").toString());
				String timeStr = map.get("Time").toString();
				///组合上述信息产生概述
				String summary = str7 + "(" + statusName + ")" + "  " + alarmName + "  " + timeStr.split(" ")[1];
				///类型为33的车辆只显示指定的报警
				int passFilter = 1;
				String str9 = arrayOfString1[27];
				String str10 = "33";
				if (str9.equals(str10))
				{
					str9 = map.get("AlarmId").toString();
					String filterId = "49";
					if ((str9.equals(filterId))||
					 str9.equals("18")||
					 str9.equals("21")||
					 str9.equals("22")||
					 str9.equals("38")||
					 str9.equals("39")||
					 str9.equals("48")) {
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
					for (int i1 = 0; i1 < this.alarmList.alarmSummaries.size(); i1++) {
						String currentSummary = this.alarmList.alarmSummaries.get(i1).toString();
						if (currentSummary.equals(summary)) {
							isNew = 0;
							break;
						}
					}
					if (isNew == 0) {
						break;
					}
					String speed = map.get("Speed").toString() + " KM/H ";
					///根据角度得到方向
					String direction = GeoUtils.getDirection(Integer.parseInt(map.get("Angle").toString()));
					String location = map.get("Address").toString();
					String alarmPreVal = map.get("AlarmPreVal").toString();
					String alarmVal = map.get("AlarmVal").toString();
					this.alarmList.alarmSummaries.add(0, summary);
					ArrayList<String> alarmDetail = new ArrayList<String>();
					///两个报警值都不为空时才显示
					if (!(alarmPreVal.equals("")) && !(alarmVal.equals(""))) {
							alarmDetail.add(alarmPreVal + " " + alarmVal);
					}
					alarmDetail.add("速度:" + speed + " 方向:" + direction + " 位置:" + location + " 报警时间： " + timeStr);
					this.alarmList.alarmDetails.add(0, alarmDetail);
					this.alarmList.adapter.notifyDataSetChanged();
					Intent localIntent6 = new Intent();
					msg.getData();
					String str17 = "msg";
					localIntent6.putExtra(str17, 8);
					str17 = "BusNo";
					localIntent6.putExtra(str17, str7);
					str17 = "StatusName";
					localIntent6.putExtra(str17, statusName);
					str17 = "AlarmName";
					localIntent6.putExtra(str17, alarmName);
					str17 = "com.velvalio.broadcast.tabs";
					localIntent6.setAction(str17);
					this.alarmList.sendBroadcast(localIntent6);
					break;
				}
			break;
		}
		super.handleMessage(msg);
	}
}
