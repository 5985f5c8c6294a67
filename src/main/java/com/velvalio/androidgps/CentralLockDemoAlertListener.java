/*
 * Positive-button listener for the demo-account alert. The click adds no work, because an
 * AlertDialog button closes the dialog on its own.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class CentralLockDemoAlertListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener owner;

	CentralLockDemoAlertListener(MenuItemClickListener menuitemclicklistener) {
		owner = menuitemclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}

}
