/*
 * Reads the card number and password from the menu's recharge view. When both are non-empty, it
 * shows an indeterminate progress dialog and starts a RechargeThread. Otherwise it posts a what -1
 * message asking for both.
 */
package com.velvalio.androidgps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

final class RechargeClickListener implements DialogInterface.OnClickListener {
	final MainMenu menu;

	RechargeClickListener(MainMenu menu) {
		this.menu = menu;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		android.view.View view = menu.rechargeView;
		EditText edittext = (EditText) view.findViewById(R.id.cardno);
		EditText edittext1 = (EditText) view.findViewById(R.id.password);
		String s = edittext.getText().toString();
		String s1 = edittext1.getText().toString();
		// A blank field means length 0. Input of only spaces passes, since nothing trims it.
		if (s != null && s.length() > 0 && s1 != null && s1.length() > 0) {
			// Stored on menu rather than in a local, so other code holding menu can reach the open
			// dialog.
			menu.progressDialog = new ProgressDialog(menu);
			menu.progressDialog.setTitle("充值");
			menu.progressDialog.setMessage("正在充值...");
			menu.progressDialog.setIndeterminate(true);
			menu.progressDialog.show();
			(new RechargeThread(this)).start();
		} else {
			Message message = menu.messageHandler.obtainMessage();
			Bundle bundle1 = new Bundle();
			message.what = -1;
			bundle1.putString("data", "请输入卡号、密码");
			message.setData(bundle1);
			menu.messageHandler.sendMessage(message);
		}
	}
}
