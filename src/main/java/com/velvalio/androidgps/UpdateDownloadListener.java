/*
 * When the user accepts the update, builds a new spinner-style progress dialog on AndroidGPS. It
 * then starts the download with the URL carried over from the update message. The dialog is only
 * configured here and is not shown.
 */
package com.velvalio.androidgps;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 用户选择更新后，创建下载进度框并开始下载新版本
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener {
	final UiMessageHandler handler;

	/**
	 * The download URL, as received in message 2's data.
	 */
	private final String url;

	UpdateDownloadListener(UiMessageHandler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	/**
	 * 创建进度框并开始下载
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		handler.gps.progressDialog = new ProgressDialog(this.handler.gps);
		handler.gps.progressDialog.setTitle("正在下载");
		handler.gps.progressDialog.setMessage("请稍候...");
		handler.gps.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		handler.gps.startDownloadThread(this.url);
	}
}
