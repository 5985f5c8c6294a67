/*
 * Thread that queries a fixed SOAP endpoint for version and notice text. It posts each non-empty
 * notice to uiHandler as a what-3 message. The reply is split on '|', and only when the first part
 * is "OK" and there are at least three parts is the third part split on '$'. Errors are printed
 * and nothing is posted.
 */
package com.velvalio.androidgps;

import android.os.Bundle;
import android.os.Message;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;
import lib.soap.transport.SoapClient;

/**
 * 在线程中向服务端查询版本及通知信息，每条通知发送给界面显示
 */
final class UpdateCheckThread extends Thread
{
	final AndroidGPS gps;

	UpdateCheckThread(final AndroidGPS androidGPS)
	{
		super();
		this.gps = androidGPS;
	}

	public final void run() {
		try {
			int n = 0;
			this.gps.getApplication();
			SoapClient localSoapClient = new SoapClient("http://mobile.example/MobileService.asmx");
			FormParams localFormParams = new FormParams("http://ws.example/", "GetGPSCenterVersionAndAlertMsgByString");
			localFormParams.addParam("MobileType", "ANDROID");
			RequestTask localRequestTask = new RequestTask();
			localRequestTask.enableSoap = true;
			localRequestTask.payload = localFormParams;
			localSoapClient.invoke("http://ws.example/GetGPSCenterVersionAndAlertMsgByString", localRequestTask);
			String[] answer = localRequestTask.getResponse().toString().split("\\|");
			// For example, "OK|v|A$$B" posts "A" and "B", and the empty piece between the two
			// dollar signs is skipped.
			if (answer[0].equals("OK") && answer.length > 2)
			{
				///第三段为以$分隔的通知
				String[] notices = answer[2].split("\\$");
				for (; n < notices.length; n++)
				{
					String notice = notices[n];
					if (!notice.equals("")) {
						Message localMessage = this.gps.uiHandler.obtainMessage();
						Bundle localBundle = new Bundle();
						localMessage.what = 3;
						localBundle.putString("data", notice);
						localMessage.setData(localBundle);
						this.gps.uiHandler.sendMessage(localMessage);
					}
				}
				return;
			}
			
		}
	    catch (Exception localException)
	    {
	    	localException.printStackTrace();
	    }
	}
}
