/*
 * Click handler for a Tabs dialog button that does nothing, so the dialog just closes.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * Tabs中对话框按钮的监听器，点击后不做任何处理，仅关闭对话框
 */
final class TabsNeutralListener implements DialogInterface.OnClickListener {
	final Tabs tabs;

	TabsNeutralListener(Tabs tabs) {
		this.tabs = tabs;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
