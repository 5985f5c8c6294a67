package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 报警列表中对话框按钮的监听器，点击后不做任何处理，仅关闭对话框
 */
final class AlarmListCancelListener implements DialogInterface.OnClickListener {
	final AlarmList alarmList;

	AlarmListCancelListener(AlarmList alarmList) {
		this.alarmList = alarmList;
	}

	/**
	 * Does nothing; the AlertDialog closes itself after any button click.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
