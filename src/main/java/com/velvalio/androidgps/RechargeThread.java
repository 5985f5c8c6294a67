/*
 * Runs the recharge request on its own thread. It reads the card number and password from the
 * menu's recharge view and sends them, with the member id from userInfo[1] and the busId, as
 * parameters of the CZ SOAP operation. It splits the reply text on "|". A first field of "Err"
 * posts what -1 with the second field. Any other reply clears both fields and posts what -3 with a
 * success text.
 */
package com.velvalio.androidgps;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;
import lib.soap.transport.SoapClient;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

final class RechargeThread extends Thread {
	final RechargeClickListener owner;

	RechargeThread(RechargeClickListener rechargeclicklistener) {
		owner = rechargeclicklistener;
	}

	public final void run() {
		SoapClient soapconnection = new SoapClient(
				"http://mobile-service.example/MobileService.asmx");
		// The fields are read again here instead of being handed over by RechargeClickListener, so
		// the text present when the thread runs is what gets sent.
		android.view.View view = owner.menu.rechargeView;
		EditText edittext = (EditText) view.findViewById(R.id.cardno);
		EditText edittext1 = (EditText) view.findViewById(R.id.password);
		String s = edittext.getText().toString();
		String s1 = edittext1.getText().toString();
		FormParams formparams = new FormParams(
				"http://soap-namespace.example/", "CZ");
		formparams.addParam("MemberID", owner.menu.userInfo[1]);
		formparams.addParam("CardID", s);
		formparams.addParam("CardPwd", s1);
		formparams.addParam("BusID", owner.menu.busId);
		RequestTask requesttask = new RequestTask();
		requesttask.enableSoap = true;
		requesttask.payload = formparams;
		try {
			soapconnection.invoke(
					"http://soap-namespace.example/CZ", requesttask);
			// For example, a reply of "Err|reason" gives as[1] = "reason". A reply without "|"
			// leaves only as[0], so reading as[1] throws, and the catch below handles it.
			String as[] = requesttask.getResponse().toString().split("\\|");
			if (as[0].equals("Err")) {
				Message message = owner.menu.messageHandler.obtainMessage();
				Bundle bundle1 = new Bundle();
				message.what = -1;
				bundle1.putString("data", as[1]);
				message.setData(bundle1);
				owner.menu.messageHandler.sendMessage(message);
			} else {
				edittext1.setText("");
				edittext.setText("");
				Message message1 = owner.menu.messageHandler.obtainMessage();
				Bundle bundle = new Bundle();
				message1.what = -3;
				// The success text joins a prefix, busInfo[2] and the second reply field, which
				// the text shows as the new service end. That same field is also stored under
				// "html".
				bundle.putString(
						"data",
						(new StringBuilder())
								.append("充值成功！")
								.append(owner.menu.busInfo[2])
								.append("服务期延长至").append(as[1]).toString());
				bundle.putString("html", as[1]);
				message1.setData(bundle);
				owner.menu.messageHandler.sendMessage(message1);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// a failed request also closes the progress dialog
			Message message2 = owner.menu.messageHandler.obtainMessage();
			Bundle bundle2 = new Bundle();
			message2.what = -1;
			bundle2.putString("data", "操作失败，请重试");
			message2.setData(bundle2);
			owner.menu.messageHandler.sendMessage(message2);
		}
	}
}
