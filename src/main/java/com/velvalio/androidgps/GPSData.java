package com.velvalio.androidgps;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class GPSData extends Application {

	private String[] deviceParams;

	private HashMap stateMap = new HashMap();

	private HashMap paramMap =  new HashMap();
	
	private HashMap commandMap = new HashMap();
	
	private ArrayList pendingList = new ArrayList();
	
	private boolean enabled = true;
	
	private String tabTag = "";
	
	private int menuType = 0;
	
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

	public final void setPendingList(ArrayList pendingList) {
		this.pendingList = pendingList;
	}

	public final void setStateMap(HashMap stateMap) {
		this.stateMap = stateMap;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setDeviceParams(String[] deviceParams) {
		this.deviceParams = deviceParams;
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

	public final void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	public final int getPort() {
		return port;
	}

	public final void setTabTag(String tabTag) {
		this.tabTag = tabTag;
	}

	public final void setCommandMap(HashMap commandMap) {
		this.commandMap = commandMap;
	}

	public final HashMap getStateMap() {
		return stateMap;
	}

	public final HashMap getParamMap() {
		return paramMap;
	}

	public final String[] getDeviceParams() {
		return deviceParams;
	}

	public final HashMap getCommandMap() {
		return commandMap;
	}

	public final ArrayList getPendingList() {
		return pendingList;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final String getTabTag() {
		return tabTag;
	}

	public final int getMenuType() {
		return menuType;
	}
	
}
