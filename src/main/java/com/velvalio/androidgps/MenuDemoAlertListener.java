/*
 * Positive-button listener for the demo alert of the menu's second item. Clicking adds no work
 * beyond the dialog closing.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

final class MenuDemoAlertListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener owner;

	MenuDemoAlertListener(MenuItemClickListener menuitemclicklistener) {
		owner = menuitemclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
