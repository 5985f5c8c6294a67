/*
 * Feeds AlarmList's alarmSummaries to an expandable list as the groups and alarmDetails as the
 * child lists, and builds a new red text row for every group and child. Group position i indexes
 * both lists, so summary i must pair with detail list i. Ids are plain positions and hasStableIds
 * returns false, so rows are not tracked when entries are inserted at the head.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 报警列表的适配器，组为报警概述，子项为报警详情
 */
public final class AlarmListAdapter extends BaseExpandableListAdapter {

	final AlarmList alarmList;
	Activity activity;

	/**
	 * 构造函数
	 * @param alarmList 报警列表界面
	 * @param paramActivity 用于创建控件的Activity
	 */
	public AlarmListAdapter(final AlarmList alarmList, Activity paramActivity)
	{
		super();
		this.alarmList = alarmList;
		this.activity = paramActivity;
	}

	/**
	 * 创建显示一行文字的控件
	 * @param text 显示的文字
	 * @return 创建的控件
	 */
	private TextView createTextView(String text) {
		AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// A new TextView is built on every call, with a 50px left inset and 15px above and below.
		TextView textView = new TextView(this.activity);
		textView.setLayoutParams(localLayoutParams);
		
		///靠左并垂直居中
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		///左、上、右、下的内边距
		textView.setPadding(50, 15, 0, 15);
		///文字颜色为红色
		textView.setTextColor(Color.RED);
		textView.setText(text);
		return textView;
	}

	public final Object getChild(int groupPosition, int childPosition)
	{
		// Each element of alarmDetails is treated as a List of strings. groupPosition must be
		// valid in both lists.
		return ((List) this.alarmList.alarmDetails.get(groupPosition)).get(childPosition);
	}

	public final long getChildId(int paramInt1, int paramInt2)
	{
		// The child position is used as its id, so the id is unique only within its group.
		return paramInt2;
	}

	public final View getChildView(int groupPosition, int childPosition, boolean paramBoolean, View view, ViewGroup parent)
	{
		// The recycled view passed in is ignored and a fresh row is returned each time.
		String text = (String) ((List) this.alarmList.alarmDetails.get(groupPosition)).get(childPosition);
		return createTextView(text);
	}

	public final int getChildrenCount(int paramInt)
	{
		return ((List) this.alarmList.alarmDetails.get(paramInt)).size();
	}

	public final Object getGroup(int paramInt) {
		return this.alarmList.alarmSummaries.get(paramInt);
	}

	public final int getGroupCount() {
		// The group count comes only from the summaries list, so the details list must hold at
		// least as many entries.
		return this.alarmList.alarmSummaries.size();
	}

	public final long getGroupId(int paramInt) {
		return paramInt;
	}

	public final View getGroupView(int groupPosition, boolean paramBoolean, View view, ViewGroup parent) {
		String text = (String) this.alarmList.alarmSummaries.get(groupPosition);
		return createTextView(text);
	}

	public final boolean hasStableIds() {
		return false;
	}

	public final boolean isChildSelectable(int paramInt1, int paramInt2) {
		return true;
	}
}
