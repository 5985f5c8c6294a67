/*
 * Handles the positive button of a confirm dialog. It posts a message with what 7 and a "type"
 * byte of 3 to the main menu's handler, which it reaches through the MenuItemClickListener that
 * created it.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

final class CentralLockConfirmListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener menuitemclicklistener;

	CentralLockConfirmListener(
			MenuItemClickListener menuitemclicklistener) {
		this.menuitemclicklistener = menuitemclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		Bundle bundle = new Bundle();
		bundle.putByte("type", (byte) 3);
		Message msg = new Message();
		msg.what = 7;
		msg.setData(bundle);
		menuitemclicklistener.adapter.menu.messageHandler.sendMessage(msg);
	}
}
