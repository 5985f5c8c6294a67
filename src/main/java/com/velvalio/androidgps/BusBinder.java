/*
 * Passes a bus ID to the bound GPSService by posting a message on its handler, so the ID is
 * processed on the handler's thread.
 */
package com.velvalio.androidgps;

import android.os.Binder;
import android.os.Bundle;
import android.os.Message;

public final class BusBinder extends Binder implements BusIdSender {
	final GPSService service;

	public BusBinder(GPSService gpsService) {
		this.service = gpsService;
	}

	@Override
	public final void sendBusId(String busID) {
		Bundle data = new Bundle();
		data.putString("BusId", busID);
		Message msg = this.service.handler.obtainMessage();
		// The ID travels with message code 9 under the "BusId" key.
		msg.what = 9;
		msg.setData(data);
		this.service.handler.sendMessage(msg);
	}
}
