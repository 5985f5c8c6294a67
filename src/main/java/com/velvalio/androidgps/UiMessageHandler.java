/*
 * Login-screen handler that dispatches on message what. Code 0 shows the failure dialog, 1 saves
 * the login and opens Tabs, 2 offers an update, 3 shows a notice and 4 opens the Bluetooth screen.
 * The text for codes 0, 2 and 3 arrives under the key "data". Unknown codes are ignored, and any
 * exception is logged with the code instead of propagating.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;

/**
 * 登录界面的Handler，处理登录结果、版本更新、通知及蓝牙界面跳转等消息
 */
final class UiMessageHandler extends Handler {
	final AndroidGPS gps;

	UiMessageHandler(final AndroidGPS androidGPS) {
		super();
		this.gps = androidGPS;
	}

	public final void handleMessage(Message paramMessage) {
		try {
			switch (paramMessage.what) {
			case 0:
				///登录失败提示
				new AlertDialog.Builder(this.gps)
						.setTitle("登录失败").setMessage(paramMessage.getData().getString("data"))
						.setNeutralButton("确定", new LoginFailOkListener(this)).show();
				break;
			case 1:
				CheckBox loginCheckBox = (CheckBox) this.gps.findViewById(R.id.loginCheckbox);
				if (loginCheckBox.isChecked()) {
					///勾选时同时保存用户名和密码
					SharedPreferences.Editor loginSharedPreferencesEditor = this.gps.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
					loginSharedPreferencesEditor.putString("username", this.gps.cachedUsername);
					loginSharedPreferencesEditor.putString("pass", this.gps.cachedPassword);
					
					// commit writes the preferences synchronously before the screen switch below.
					loginSharedPreferencesEditor.commit();
				}
				else {
					///未勾选时只保存用户名，密码置空
					SharedPreferences.Editor loginSharedPreferencesEditor = this.gps.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
					loginSharedPreferencesEditor.putString("username", this.gps.cachedUsername);
					loginSharedPreferencesEditor.putString("pass", "");
					
					loginSharedPreferencesEditor.commit();
				}

				// progressDialog must already exist here. Otherwise the exception is caught and
				// logged, and Tabs is not opened.
				this.gps.progressDialog.dismiss();

				Intent localIntent = new Intent();
				localIntent.setClass(this.gps, Tabs.class);
				this.gps.startActivity(localIntent);
				this.gps.finish();
				break;
			case 2:
				///提示更新，新版本的下载地址由登录线程取得
				String updateUrl = paramMessage.getData().getString("data");
				new AlertDialog.Builder(gps)
						.setTitle("系统更新").setMessage("发现新版本，请更新！")
						.setPositiveButton("确定", new UpdateDownloadListener(this, updateUrl))
						.setNegativeButton("取消", new UpdateCancelListener(this)).create().show();
				// afterUpdatePrompt runs as soon as show returns, without waiting for the user to
				// choose.
				this.gps.afterUpdatePrompt();
				break;
			case 3:
				new AlertDialog.Builder(this.gps)
						.setTitle("通知")
						.setMessage(paramMessage.getData().getString("data"))
						.setNeutralButton("确定", new NotifyOkListener(this))
						.show();
				break;
			case 4:
				Intent localIntent1 = new Intent();
				localIntent1.setClass(this.gps, Bluetooth.class);
				this.gps.startActivity(localIntent1);
				break;
			}
		}
		catch(Exception localException) {
			Log.e("AndroidGPS", "message " + paramMessage.what, localException);
		}
	}
}
