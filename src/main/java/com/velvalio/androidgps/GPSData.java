/*
 * Keeps app-wide state for the whole app in the Application object: login user info, status and
 * alarm text maps, per-vehicle data, the bus list, the selected bus, the menu type and the server
 * address. Activities and the service reach it by casting getApplication() to this class. Getters
 * hand back the stored objects themselves, so a caller that changes a returned map changes the
 * shared state. Setters replace the stored reference.
 */
package com.velvalio.androidgps;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class GPSData extends Application {

	/**
	 * Null until setUserInfo runs; GPSService reads entries 2 and 3 of it as login fields.
	 */
	private String[] userInfo;

	private HashMap stateMap = new HashMap();

	private HashMap alarmTextMap =  new HashMap();
	
	private HashMap vehicleDataMap = new HashMap();
	
	private ArrayList busList = new ArrayList();
	
	/**
	 * Starts true; GPSService copies it into its own flag once, in onCreate.
	 */
	private boolean singleVehicle = true;
	
	private String selectedBusId = "";
	
	/**
	 * Notify sets this from the notification's "type" extra before bringing Tabs to the front.
	 */
	private int menuType = 0;
	
	/**
	 * GPSService copies the IP and port once, when it is created, so later setter calls do not
	 * reach a service that is already running.
	 */
	private String serverUrl = "http://webservice.example";

	private String serverIp = "203.0.113.85";

	private int port = 5011;

	public final String getServerUrl() {
		return serverUrl;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public final void setBusList(ArrayList busList) {
		this.busList = busList;
	}

	public final void setStateMap(HashMap stateMap) {
		this.stateMap = stateMap;
	}

	public final void setSingleVehicle(boolean singleVehicle) {
		this.singleVehicle = singleVehicle;
	}

	public final void setUserInfo(String[] userInfo) {
		this.userInfo = userInfo;
	}

	public final String getServerIp() {
		return serverIp;
	}

	public final void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	public final void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public final void setAlarmTextMap(HashMap alarmTextMap) {
		this.alarmTextMap = alarmTextMap;
	}

	public final int getPort() {
		return port;
	}

	public final void setSelectedBusId(String selectedBusId) {
		this.selectedBusId = selectedBusId;
	}

	public final void setVehicleDataMap(HashMap vehicleDataMap) {
		this.vehicleDataMap = vehicleDataMap;
	}

	public final HashMap getStateMap() {
		return stateMap;
	}

	public final HashMap getAlarmTextMap() {
		return alarmTextMap;
	}

	public final String[] getUserInfo() {
		return userInfo;
	}

	public final HashMap getVehicleDataMap() {
		return vehicleDataMap;
	}

	public final ArrayList getBusList() {
		return busList;
	}

	public final boolean isSingleVehicle() {
		return singleVehicle;
	}

	public final String getSelectedBusId() {
		return selectedBusId;
	}

	public final int getMenuType() {
		return menuType;
	}
	
}
