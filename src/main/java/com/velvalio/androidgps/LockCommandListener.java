/*
 * Picks one of three outcomes when a main-menu dialog button is pressed. An account whose
 * userInfo[2] is "demo" in any letter case gets an info alert. A vehicle whose busInfo[27] is "33"
 * gets a message posted to the menu's handler. Any other vehicle gets a not-supported alert.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class LockCommandListener implements DialogInterface.OnClickListener {
	final MainMenu menu;

	LockCommandListener(MainMenu menu) {
		this.menu = menu;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		if (menu.userInfo[2].toLowerCase().equals("demo"))
			(new android.app.AlertDialog.Builder(menu))
					.setTitle("提示")
					.setMessage(R.string.AD_Info)
					.setPositiveButton("确定", new LockDemoAlertListener(this))
					.create().show();
		else if (menu.busInfo[27].equals("33")) {
			// Posts what 5 with type 9 and value 1. UnlockCommandListener sends the same type with
			// value 0.
			Bundle bundle = new Bundle();
			bundle.putByte("type", (byte) 9);
			bundle.putByte("value", (byte) 1);
			Message msg = new Message();
			msg.what = 5;
			msg.setData(bundle);
			menu.messageHandler.sendMessage(msg);
		} else {
			(new android.app.AlertDialog.Builder(menu))
					.setTitle("提示")
					.setMessage("该终端不支持此功能")
					.setPositiveButton("确定",
							new LockUnsupportedAlertListener(this)).create()
					.show();
		}
	}
}
