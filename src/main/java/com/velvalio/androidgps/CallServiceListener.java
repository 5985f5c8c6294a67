/*
 * Confirm handler for a Tabs dialog that starts an ACTION_CALL intent for a fixed tel: number,
 * launched from the Tabs activity. Unlike ACTION_DIAL, this places the call directly.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tabs中对话框的监听器，点击后拨打客服电话
 */
final class CallServiceListener implements DialogInterface.OnClickListener {
	final Tabs tabs;

	CallServiceListener(Tabs tabs) {
		this.tabs = tabs;
	}

	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		///调用系统拨号
		Intent callServiceIntent = new Intent("android.intent.action.CALL", Uri.parse("tel://5550100123"));
		this.tabs.startActivity(callServiceIntent);
	}
}
