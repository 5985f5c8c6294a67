/*
 * A failed check posts a message with what set to 0 to the activity's uiHandler and returns, so
 * neither a dialog nor a thread is created. The message's Bundle carries its text under the key
 * "data". The trimmed credentials go into gps.cachedUsername and gps.cachedPassword before any
 * check runs. The dialog and the thread are stored on the same activity, and the cancel listeners
 * and AuthenticateThread reach them through this listener.
 */
package com.velvalio.androidgps;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

/**
 * Handles the login button: validates the typed credentials and network state, then shows a
 * cancellable progress dialog and starts an AuthenticateThread.
 */
final class LoginClickListener implements View.OnClickListener {
	final AndroidGPS gps;

	LoginClickListener(AndroidGPS gps) {
		this.gps = gps;
	}

	@Override
	public final void onClick(View v) {
		// Because the input is trimmed, a field of only spaces counts as empty and fails the
		// length check below.
		gps.cachedUsername = gps.usernameField.getText().toString().trim();
		gps.cachedPassword = gps.passwordField.getText().toString().trim();
		if (gps.cachedUsername == null || gps.cachedUsername.length() <= 0) {
			Message msg = gps.uiHandler.obtainMessage();
			Bundle d = new Bundle();
			msg.what = 0;
			d.putString("data", "请键入用户名");
			msg.setData(d);
			gps.uiHandler.sendMessage(msg);
			return;
		}

		if (gps.cachedPassword == null || gps.cachedPassword.length() <= 0) {
			Message msg = gps.uiHandler.obtainMessage();
			Bundle d = new Bundle();
			msg.what = 0;
			d.putString("data", "请键入密码");
			msg.setData(d);
			gps.uiHandler.sendMessage(msg);
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) gps
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that case is
		// treated like an unavailable network.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (null == netInfo || !netInfo.isAvailable()) {
			Message msg = gps.uiHandler.obtainMessage();
			Bundle d = new Bundle();
			msg.what = 0;
			d.putString("data", "没有可用网络连接,请使用 WIFI/CMNET/CTNET/3GNET/UNINET 接入点接入网络");
			msg.setData(d);
			gps.uiHandler.sendMessage(msg);
			return;
		}

		// The dialog must be assigned to the activity field here, because
		// LoginCancelButtonListener looks it up through gps at click time.
		gps.progressDialog = new ProgressDialog(gps);
		gps.progressDialog.setTitle("超前监控");
		gps.progressDialog.setMessage("正在登录，请稍等...");
		gps.progressDialog.setIndeterminate(true);

		gps.progressDialog.setButton("取消", new LoginCancelButtonListener(this));
		gps.progressDialog
				.setOnCancelListener(new ProgressCancelListener(this));
		gps.progressDialog.show();

		// The thread gets this listener, so it reaches the activity by the same path as the cancel
		// listeners.
		gps.workerThread = new AuthenticateThread(this);
		gps.workerThread.start();
	}
}
