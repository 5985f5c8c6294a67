/*
 * Neutral-button handler for the login-failure dialog. It does nothing beyond letting the dialog
 * close.
 */
package com.velvalio.androidgps;

import android.content.DialogInterface;

/**
 * 登录失败对话框的确定按钮监听器，点击后仅关闭对话框
 */
final class LoginFailOkListener implements DialogInterface.OnClickListener {
	final UiMessageHandler handler;

	LoginFailOkListener(UiMessageHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
