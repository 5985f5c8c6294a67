package com.velvalio.androidgps;

import android.content.DialogInterface;

final class MenuDemoAlertListener2 implements DialogInterface.OnClickListener {
	final MenuItemClickListener owner;

	MenuDemoAlertListener2(MenuItemClickListener menuitemclicklistener) {
		owner = menuitemclicklistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
	}

}
