/*
 * Click handler for a dialog created by MainTabsHandler. It does nothing beyond letting the dialog
 * close.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 对话框按钮的监听器，点击后不做任何处理，仅关闭对话框
 */
final class OptionsClickListener implements
		DialogInterface.OnClickListener {
	final MainTabsHandler mainTabsHandler;

	OptionsClickListener(MainTabsHandler mainTabsHandler) {
		this.mainTabsHandler = mainTabsHandler;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
