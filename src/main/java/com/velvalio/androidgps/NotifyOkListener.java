/*
 * Neutral-button handler for the notice dialog. It does nothing beyond letting the dialog close,
 * and changes no state.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 通知对话框的确定按钮监听器，点击后仅关闭对话框
 */
final class NotifyOkListener implements DialogInterface.OnClickListener {
	final UiMessageHandler handler;

	NotifyOkListener(UiMessageHandler uiMessageHandler) {
		this.handler = uiMessageHandler;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
