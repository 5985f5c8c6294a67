/*
 * Single-method contract for handing on a bus ID, implemented by BusBinder.
 */
package com.velvalio.androidgps;

public interface BusIdSender {
	public abstract void sendBusId(String busId);
}
