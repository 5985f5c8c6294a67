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
			String str1 = "http://ws.example/";
			String str2 = "GetGPSCenterVersionAndAlertMsgByString";
			FormParams localFormParams = new FormParams(str1, str2);
			str1 = "MobileType";
			str2 = "ANDROID";
			localFormParams.addParam(str1, str2);
			RequestTask localRequestTask = new RequestTask();
			localRequestTask.enableSoap = true;
			localRequestTask.payload = localSoapClient;
			localRequestTask.payload = localFormParams;
			str1 = "http://ws.example/GetGPSCenterVersionAndAlertMsgByString";
			localSoapClient.invoke(str1, localRequestTask);
			str1 = localRequestTask.getResponse().toString();
			str2 = "\\|";
			String[] arrayOfString1 = str1.split(str2);
			String str3 = arrayOfString1[0];
			str2 = "OK";
			if (str3.equals(str2) && arrayOfString1.length > 2)
			{
				///第三段为以$分隔的通知
				str2 = "\\$";
				String[] arrayOfString2 = arrayOfString1[2].split(str2);
				for (; n < arrayOfString2.length; n++)
				{
					str3 = arrayOfString2[n];
					if (!str3.equals("")) {
						Message localMessage = this.gps.uiHandler.obtainMessage();
						Bundle localBundle = new Bundle();
						localMessage.what = 3;
						str1 = "data";
						localBundle.putString(str1, str3);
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
