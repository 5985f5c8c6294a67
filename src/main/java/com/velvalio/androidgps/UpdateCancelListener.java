/*
 * Negative-button handler for the update dialog. It does nothing, so the download is skipped and
 * the dialog closes.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 更新对话框的取消按钮监听器，点击后仅关闭对话框
 */
final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final UiMessageHandler handler;

	UpdateCancelListener(UiMessageHandler handler) {
		this.handler = handler;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
