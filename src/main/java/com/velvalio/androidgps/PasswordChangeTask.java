/*
 * Background thread that reads the old and new password fields from the given view and sends them,
 * with the user id, in a ModifyPassword SOAP request to the application's server URL. It reports
 * the outcome to the Tabs messageHandler, with the text under the key "data". A success is sent as
 * what -2, while a server error or any exception is sent as what -1.
 */
package com.velvalio.androidgps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;
import lib.soap.transport.SoapClient;

/**
 * 在后台线程中通过SOAP向服务端提交修改密码的请求，避免阻塞UI线程，
 * 结果通过Handler消息返回给界面
 */
final class PasswordChangeTask extends Thread {
	private final View rootView;
	final PasswordChangeClickListener screen;

	PasswordChangeTask(final PasswordChangeClickListener paramPasswordChangeClickListener, View paramView)
	{
		super();
		this.screen = paramPasswordChangeClickListener;
		this.rootView = paramView;
	}

	public final void run()
	{
		// The server URL comes from the GPSData application object, reached through the listener's
		// handler and its Tabs activity.
		SoapClient localSoapClient = new SoapClient(((GPSData)this.screen.handler.tabs.getApplication()).getServerUrl());
		final EditText text1Input = (EditText)this.rootView.findViewById(R.id.password);
		final EditText text2Input = (EditText)this.rootView.findViewById(R.id.newpassword);
		final EditText text3Input = (EditText)this.rootView.findViewById(R.id.repassword);
		String text1Str = text1Input.getText().toString();
		String text2Str = text2Input.getText().toString();
		text3Input.getText().toString();
		FormParams formParams = new FormParams("http://ws.example/", "ModifyPassword");
		///设置SOAP内容
		formParams.addParam("UID", this.screen.handler.tabs.userInfo[1]);
		formParams.addParam("OldPassword", text1Str);
		formParams.addParam("NewPassword", text2Str);
		RequestTask task = new RequestTask();
		task.enableSoap = true; ///启用SOAP交互标准
		task.payload = formParams;
		try
		{
			localSoapClient.invoke("http://ws.example/ModifyPassword", task);
			///返回格式为“标志位|信息”
			String[] arrayOfString = task.getResponse().toString().split("\\|");
			if (!arrayOfString[0].equals("Err")) {///判定服务端返回标志位
				String errStr = "密码修改成功";
				text1Input.setText("");
				text2Input.setText("");
				text3Input.setText("");
				Message localMessage2 = this.screen.handler.tabs.messageHandler.obtainMessage();
				Bundle localBundle2 = new Bundle();
				localMessage2.what = -2;
				localBundle2.putString("data", errStr);
				localMessage2.setData(localBundle2);
				this.screen.handler.tabs.messageHandler.sendMessage(localMessage2);
			}
			else
			{
				// An "Err" reply with no text after a '|' throws here and ends in the catch, which
				// reports the generic retry message.
				String errMesg = arrayOfString[1];
				Message localMessage1 = this.screen.handler.tabs.messageHandler.obtainMessage();
				Bundle localBundle1 = new Bundle();
				localMessage1.what = -1;
				localBundle1.putString("data", errMesg);
				localMessage1.setData(localBundle1);
				this.screen.handler.tabs.messageHandler.sendMessage(localMessage1);
			}
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
			///网络或服务端出错时也通知界面，关闭进度框
			Message localMessage3 = this.screen.handler.tabs.messageHandler.obtainMessage();
			Bundle localBundle3 = new Bundle();
			localMessage3.what = -1;
			localBundle3.putString("data", "操作失败，请重试");
			localMessage3.setData(localBundle3);
			this.screen.handler.tabs.messageHandler.sendMessage(localMessage3);
		}
	}
}
