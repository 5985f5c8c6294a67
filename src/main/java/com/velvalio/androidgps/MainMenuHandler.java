/*
 * Handles messages on MainMenu's thread: it dismisses dialogs, shows toasts, renders an HTML
 * status block for the selected vehicle into R.id.text, and relays commands and state to other
 * components by package-local broadcasts. Messages 5 and 7 start a remote command: they store
 * commandType (and for 5, commandValue) on mainMenu, open this handler's own progress dialog, and
 * broadcast to the service action. The replies 4, 6 and 33 dismiss that dialog and read the stored
 * command to pick their toast and text, so a command message must come before its reply. Message 2
 * replaces the current vehicle's data and forwards it to the map, while message 3 re-renders that
 * stored data with a new status id. Any exception thrown inside the switch is caught and printed.
 */
package com.velvalio.androidgps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Holds the MainMenu it serves and reads and writes that activity's fields directly, so both sides
 * share busData, busInfo, busId, statusId, commandType and commandValue.
 */
final class MainMenuHandler extends Handler {
	final MainMenu mainMenu;
	/**
	 * Separate from mainMenu.progressDialog: only cases 5 and 7 create it, and cases 4, 6 and 33
	 * dismiss it without a null check, so they rely on a command having been sent first.
	 */
	ProgressDialog progressDialog;
	MainMenuHandler(MainMenu mainMenu) {
		this.mainMenu = mainMenu;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
		Intent lock_broadcast;
		TextView t;
		byte[] StatusBitsChar;
		byte[] LinesBitsChar;
		HashMap<String, Object> Data;
		// bd starts as the message's data bundle; cases 5 and 7 reassign it to the same bundle
		// before reading the command fields.
		Bundle bd = msg.getData();
		String txt;
		switch (msg.what) {
		
		// Failure path for a MainMenu operation: it closes the activity's own dialog (not this
		// handler's), reopens busDialog and shows the "data" string as the toast.
		case -1:
			if (mainMenu.progressDialog != null) {
				mainMenu.progressDialog.dismiss();
			}
			mainMenu.busDialog.show();
			Toast.makeText(mainMenu, msg.getData().getString("data"),
					Toast.LENGTH_LONG).show();
			break;
		// Reopens busDialog and fills the txt_busno field inside rechargeView with busInfo[2], the
		// same field used as the vehicle label elsewhere.
		case -2:
			mainMenu.busDialog.show();
			LayoutInflater.from(mainMenu);
			TextView num = (TextView) mainMenu.rechargeView.findViewById(R.id.txt_busno);

			num.setText(mainMenu.busInfo[2]);
			break;
		case -3:
			// Only the activity's dialog is dismissed here; the null check covers the case where
			// no dialog was opened.
			if (mainMenu.progressDialog != null) {
				mainMenu.progressDialog.dismiss();

			}
			Toast.makeText(mainMenu, msg.getData().getString("data"),
					Toast.LENGTH_LONG).show();
			t = (TextView) mainMenu.findViewById(R.id.text);
			// busInfo[25] holds a date and a time separated by a space; only the part before the
			// first space is searched for in the current text and swapped for the "html" value, so
			// the time portion never appears on screen.
			Log.i("new", mainMenu.busInfo[25]);
			// show the new service expiry date in place of the old one
			txt = (t.getText().toString().replace(mainMenu.busInfo[25]
					.split(" ")[0], msg.getData().getString("html")));
			Log.i("old", txt);
			// Rebuilt with a fixed " 00:00:00" suffix so later split(" ")[0] calls in cases 2, 3
			// and 6 yield the new value; the replace above must run first because it needs the old
			// value.
			mainMenu.busInfo[25] = msg.getData().getString("html") + " " + "00:00:00";
			Log.i("new", mainMenu.busInfo[25]);
			t.setText(Html.fromHtml(txt));
			break;
		// Reply to a parameter command from case 5. Result byte 5 is success; the toast is then
		// chosen by commandType 9 or 10 and commandValue 1 (enabled) or 0 (disabled). Any other
		// type or value shows nothing on success, and any result other than 5 shows the failure
		// toast.
		case 4:
			progressDialog.dismiss();
			if (bd.getByte("result") == 5) {
				if (mainMenu.commandType == 9) {

					if (mainMenu.commandValue == 1) {

						Toast.makeText(mainMenu, "振动报警转向灯闪烁已开启",

						Toast.LENGTH_LONG).show();

					} else if (mainMenu.commandValue == 0) {

						Toast.makeText(mainMenu, "振动报警转向灯闪烁已关闭",

						Toast.LENGTH_LONG).show();

					}

				} else

				if (mainMenu.commandType == 10) {

					if (mainMenu.commandValue == 1) {

						Toast.makeText(mainMenu, "锁中控喇叭鸣叫已开启",

						Toast.LENGTH_LONG).show();

					} else if (mainMenu.commandValue == 0) {

						Toast.makeText(mainMenu, "锁中控喇叭鸣叫已关闭",Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(mainMenu, "信号弱，操作不成功，请稍后再试或联系客服400-555-0100。", Toast.LENGTH_LONG).show();
			}
			break;
		case 5:
			// send a remote parameter command to the service
			if (mainMenu.busId != "") {
				// Stored in the field rather than a local so the reply in case 4 or 33 can dismiss
				// it.
				progressDialog = new ProgressDialog(mainMenu);
				progressDialog.setTitle("远程参数设置");
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("正在执行指令...");
				progressDialog.show();
				lock_broadcast = new Intent();

				bd = msg.getData();

				// The "msg" extra 7 tells the service this is a parameter setting; case 7 sends 6
				// for a control command.
				lock_broadcast.putExtra("msg", 7);

				// Saved on mainMenu before broadcasting because the reply message carries only a
				// result byte; case 4 reads these back to know what succeeded.
				mainMenu.commandType = bd.getByte("type");
				mainMenu.commandValue = bd.getByte("value");
				lock_broadcast.putExtra("type", mainMenu.commandType);

				lock_broadcast.putExtra("BusId", mainMenu.busId);

				lock_broadcast.putExtra("value", mainMenu.commandValue);

				lock_broadcast
						.setAction("com.velvalio.broadcast.service");
				lock_broadcast.setPackage(mainMenu.getPackageName());
				mainMenu.sendBroadcast(lock_broadcast);
			}
			break;
		// Reply to a control command from case 7; on result 5 the status block is rebuilt from
		// stored busData, with the engine or central-lock state taken from the command just
		// confirmed.
		case 6:
			progressDialog.dismiss();

			if (bd.getByte("result") == 5) {
				t = (TextView) mainMenu.findViewById(R.id.text);

				t.setTextSize(17);
				t.setLineSpacing(0f, 1.2f);
				// Looks up the info array by busData's BusId rather than using mainMenu.busInfo;
				// both are set together in case 2, so they normally refer to the same entry.
				String[] CurrntBusInfo = (String[]) mainMenu.busInfoMap
						.get(mainMenu.busData.get("BusId"));
				// Header line: label busInfo[2], status name, date part of busInfo[25], then
				// speed, the direction derived from Angle, and time.
				txt = CurrntBusInfo[2]
						+ "("
						+ mainMenu.statusNames.get(mainMenu.busData.get(
								"Status").toString()) + ")"

						+ " 服务期限" + CurrntBusInfo[25].split(" ")[0]
						+ "<br />"
						+ mainMenu.busData.get("Speed").toString() + " KM/H " +

						GeoUtils.getDirection(Integer
								.parseInt(mainMenu.busData.get("Angle")
										.toString())) + " "
						+ mainMenu.busData.get("Time").toString() + "<br />";
				StatusBitsChar = (byte[]) mainMenu.busData
						.get("StatusBits");
				LinesBitsChar = (byte[]) mainMenu.busData
						.get("LinesBits");
				// Types 1 and 2 are engine lock and unlock. The engine state is written from the
				// command itself, not from StatusBits. Info code "33" adds brake, central lock and
				// door from LinesBits[0..2]; "37" adds only the engine line; any other code adds
				// no status line.
				if (mainMenu.commandType == 1) {
					Toast.makeText(mainMenu, "引擎锁已上锁",
							Toast.LENGTH_LONG).show();
					
					if (CurrntBusInfo[27].equals("33")) {
						txt = txt
								+ "刹车:"
								+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
										: "<font color=\"red\">制动</font>")

								+ " 中控:"
								+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
										: "<font color=\"green\">上锁</font>")

								+ " 车门:"
								+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
										: "<font color=\"red\">开</font>")
								+ " 引擎:"
								+ "<font color=\"red\">上锁</font><br />";
					} else if (CurrntBusInfo[27].equals("37")) {
						txt = txt
								+ "引擎:"
								+ "<font color=\"red\">上锁</font><br />";
					}
					// A null or empty GAddress falls back to Address, as in cases 2 and 3.
					t.setText(Html.fromHtml(txt
							+ (mainMenu.busData.get("GAddress") == null || "".equals(mainMenu.busData.get("GAddress")) ? mainMenu.busData
									.get("Address") : mainMenu.busData
									.get("GAddress"))));

				} else if (mainMenu.commandType == 2) {
					Toast.makeText(mainMenu, "引擎锁已解锁",
							Toast.LENGTH_LONG).show();
					if (CurrntBusInfo[27].equals("33")) {
						txt = txt
								+ "刹车:"
								+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
										: "<font color=\"red\">制动</font>")

								+ " 中控:"
								+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
										: "<font color=\"green\">上锁</font>")

								+ " 车门:"
								+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
										: "<font color=\"red\">开</font>")
								+ " 引擎:"
								+ "<font color=\"green\">解锁</font><br />";
					} else if (CurrntBusInfo[27].equals("37")) {
						txt = txt
								+ "引擎:"
								+ "<font color=\"green\">解锁</font><br />";
					}
					t.setText(Html.fromHtml(txt
							+ (mainMenu.busData.get("GAddress") == null || "".equals(mainMenu.busData.get("GAddress")) ? mainMenu.busData
									.get("Address") : mainMenu.busData
									.get("GAddress"))));
				} else if (mainMenu.commandType == 3) {

					Toast.makeText(mainMenu, "中控锁已上锁",
							Toast.LENGTH_LONG).show();

					txt = txt
							+ "刹车:"
							+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
									: "<font color=\"red\">制动</font>")

							+ " 中控:"
							+ "<font color=\"green\">上锁</font>"
							+

							" 车门:"
							+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
									: "<font color=\"red\">开</font>")
							+ " 引擎:"
							+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
									: "<font color=\"red\">上锁</font>") + "<br />";
					t.setText(Html.fromHtml(txt
							+ (mainMenu.busData.get("GAddress") == null || "".equals(mainMenu.busData.get("GAddress")) ? mainMenu.busData
									.get("Address") : mainMenu.busData
									.get("GAddress"))

					));

				} else if (mainMenu.commandType == 4) {

					Toast.makeText(mainMenu, "中控锁已解锁",
							Toast.LENGTH_LONG).show();

					txt = txt
							+ "刹车:"
							+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
									: "<font color=\"red\">制动</font>")

							+ " 中控:"
							+ "<font color=\"red\">解锁</font>"
							+

							" 车门:"
							+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
									: "<font color=\"red\">开</font>")
							+ " 引擎:"
							+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
									: "<font color=\"red\">上锁</font>") + "<br />";
					t.setText(Html.fromHtml(txt
							+ (mainMenu.busData.get("GAddress") == null || "".equals(mainMenu.busData.get("GAddress")) ? mainMenu.busData
									.get("Address") : mainMenu.busData
									.get("GAddress"))

					));
				} else if (mainMenu.commandType == 5) {

					Toast.makeText(mainMenu, "寻车成功",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mainMenu, "信号弱，操作不成功，请稍后再试或联系客服400-555-0100。", Toast.LENGTH_LONG).show();
			}
			break;
		// Like case 5 but sends "msg" 6 and no value; commandValue keeps whatever an earlier
		// parameter command left there.
		case 7:
			// send a remote control command to the service
			if (mainMenu.busId != "") {
				progressDialog = new ProgressDialog(mainMenu);
				progressDialog.setTitle("远程控制");
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("正在执行指令...");
				progressDialog.show();
				lock_broadcast = new Intent();
				bd = msg.getData();
				mainMenu.commandType = bd.getByte("type");

				lock_broadcast.putExtra("msg", 6);
				lock_broadcast.putExtra("type", mainMenu.commandType);

				lock_broadcast.putExtra("BusId", mainMenu.busId);
				lock_broadcast.setAction("com.velvalio.broadcast.service");
				lock_broadcast.setPackage(mainMenu.getPackageName());
				mainMenu.sendBroadcast(lock_broadcast);
			}
			break;
		// New position data for a vehicle. busInfo is looked up in busInfoMap by the incoming
		// BusId; an id missing from the map leaves busInfo null, and the first index below throws
		// into the catch.
		case 2:

			Data = (HashMap<String, Object>) bd.get("Data");

			mainMenu.busData = Data;
			mainMenu.busId = Data.get("BusId").toString();
			mainMenu.busInfo = ((String[]) mainMenu.busInfoMap.get(Data
					.get("BusId")));

			// Only when the selection changed: tell the tabs component (msg 6), then relabel and
			// re-icon the menu for this vehicle's info code.
			if (bd.getBoolean("newBus")) {

				Intent i = new Intent();
				i.putExtra("msg", 6);
				i.setAction("com.velvalio.broadcast.tabs");
				i.setPackage(mainMenu.getPackageName());
				mainMenu.sendBroadcast(i);

				// Codes "37" and "33" label items 4 and 1 as engine unlock and lock; other codes
				// label them as fuel restore and cut.
				if (mainMenu.busInfo[27].equals("37")
						|| mainMenu.busInfo[27].equals("33")) {
					((HashMap<String, Object>) mainMenu.menuItems
							.get(4))
							.put("ItemText", "引擎锁解锁");
					((HashMap<String, Object>) mainMenu.menuItems
							.get(1))
							.put("ItemText", "引擎锁上锁");
				} else {
					((HashMap<String, Object>) mainMenu.menuItems
							.get(4))
							.put("ItemText", "恢复油路");
					((HashMap<String, Object>) mainMenu.menuItems
							.get(1))
							.put("ItemText", "切断油路");
				}
				// Items 2, 3 and 5 get enabled icons only for code "33"; every other code gets the
				// disabled variants.
				if (mainMenu.busInfo[27].equals("33")) {
					((HashMap<String, Object>) mainMenu.menuItems
							.get(3))
							.put("ItemImage",
									R.drawable.menu_key);
					((HashMap<String, Object>) mainMenu.menuItems
							.get(2))
							.put("ItemImage",
									R.drawable.menu_lock1);
					((HashMap<String, Object>) mainMenu.menuItems
							.get(5))
							.put("ItemImage",
									R.drawable.menu_unlock1);
				} else {

					((HashMap<String, Object>) mainMenu.menuItems
							.get(3))
							.put("ItemImage",
									R.drawable.menu_key_disabled);
					((HashMap<String, Object>) mainMenu.menuItems
							.get(2))
							.put("ItemImage",
									R.drawable.menu_lock1_disabled);
					((HashMap<String, Object>) mainMenu.menuItems
							.get(5))
							.put("ItemImage",
									R.drawable.menu_unlock1_disabled);
				}
				// Needed so the menu grid redraws with the changed maps; editing them alone does
				// not refresh the view.
				mainMenu.menuAdapter.notifyDataSetChanged();
			}

			t = (TextView) mainMenu.findViewById(R.id.text);

			// Stored on mainMenu so later code can reuse it; case 3 replaces it with the pushed
			// status id.
			mainMenu.statusId = Data.get("Status").toString();

			txt = mainMenu.busInfo[2]
					+ "("
					+ mainMenu.statusNames.get(Data.get(
							"Status").toString()) + ") 服务期限"
					+ mainMenu.busInfo[25].split(" ")[0] + "<br />"
					+ Data.get("Speed").toString() + " KM/H " +

					GeoUtils.getDirection(Integer.parseInt(Data.get(
							"Angle").toString())) + " "
					+ Data.get("Time").toString() + "<br />";
			StatusBitsChar = (byte[]) Data.get("StatusBits");
			LinesBitsChar = (byte[]) Data.get("LinesBits");

			// Bit meanings as rendered: LinesBits[0] 0 is normal brake, [1] 0 is central lock
			// open, [2] 0 is door closed, StatusBits[2] 0 is engine unlocked.
			if (mainMenu.busInfo[27].equals("33")) {
				txt = txt
						+ "刹车:"
						+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
								: "<font color=\"red\">制动</font>")

						+ " 中控:"
						+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
								: "<font color=\"green\">上锁</font>")

						+ " 车门:"
						+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
								: "<font color=\"red\">开</font>")
						+ " 引擎:"
						+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
								: "<font color=\"red\">上锁</font>") + "<br />";
			} else if (mainMenu.busInfo[27].equals("37")) {
				txt = txt
						+ "引擎:"
						+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
								: "<font color=\"red\">上锁</font>") + "<br />";
			}
			// A null or empty GAddress falls back to Address as the last line.
			txt = txt
					+ (Data.get("GAddress") == null
							|| Data.get("GAddress").equals("") ? Data
							.get("Address") : Data.get("GAddress"));
			t.setText(Html.fromHtml(txt));
			t.setTextSize(17);
			t.setLineSpacing(0f, 1.2f);

			// Forwards the same state to the map as msg 2, passing newBus along so the receiver
			// knows whether the vehicle changed.
			lock_broadcast = new Intent();
			lock_broadcast

			.putExtra("msg", 2);
			lock_broadcast.putExtra("newBus", bd.getBoolean("newBus"));
			lock_broadcast.putExtra("BusId", mainMenu.busInfo[1]);
			lock_broadcast

			.putExtra("BusNo", mainMenu.busInfo[2] + "("
					+ mainMenu.statusNames.get(Data.get("Status").toString())
					+ ")");
			// The Infos text depends on the info code: "37" adds just the engine line, "33" adds
			// all four status items, and other codes send only speed, direction and time.
			if (mainMenu.busInfo[27].equals("37")) {
				lock_broadcast

				.putExtra("Infos",
						Data.get("Speed").toString() + " KM/H " +

						GeoUtils.getDirection(Integer.parseInt(Data.get(
								"Angle").toString())) + " "
								+ Data.get("Time").toString() + "<br />引擎:"
								+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
										: "<font color=\"red\">上锁</font>"));

			} else if (mainMenu.busInfo[27].equals("33")) {
				lock_broadcast.putExtra("Infos",
						Data.get("Speed").toString() + " KM/H " +

						GeoUtils.getDirection(Integer.parseInt(Data.get(
								"Angle").toString())) + " "
								+ Data.get("Time").toString() + "<br />"
								+ "刹车:"
						+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
								: "<font color=\"red\">制动</font>")

						+ " 中控:"
						+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
								: "<font color=\"green\">上锁</font>")

						+ " 车门:"
						+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
								: "<font color=\"red\">开</font>")
						+ " 引擎:"
						+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
								: "<font color=\"red\">上锁</font>"));

			} else {
				lock_broadcast
				.putExtra(
						"Infos",
						Data.get("Speed").toString()
								+ " KM/H " +

								GeoUtils.getDirection(Integer.parseInt(Data
										.get("Angle").toString()))
								+ " "
								+ Data.get("Time").toString());
			}
			// Both coordinate pairs are sent as strings, the raw Lat/Lon and the G-prefixed pair,
			// together with status, angle and the tab tag from the message.
			lock_broadcast.putExtra("Lat", Data.get("Lat").toString());
			lock_broadcast.putExtra("Lon", Data.get("Lon").toString());
			lock_broadcast.putExtra("GLat", Data.get("GLat").toString());
			lock_broadcast.putExtra("GLon", Data.get("GLon").toString());
			lock_broadcast.putExtra("Status", Data.get("Status")
					.toString());
			lock_broadcast.putExtra("Angle", Data.get("Angle")
					.toString());
			lock_broadcast.putExtra("tabTag", bd.getString("tabTag"));

			lock_broadcast.setAction("com.velvalio.broadcast.map");
			lock_broadcast.setPackage(mainMenu.getPackageName());
			mainMenu.sendBroadcast(lock_broadcast);
			Log.i("gps", mainMenu.busInfo[2]);
			break;
		// A pushed status change arrives here; it is applied only when its BusId matches the
		// selected vehicle, and messages for other vehicles are dropped.
		case 3:
			// status update for the current bus
			Bundle statusBundle = (Bundle) bd.get("Status");
			if (mainMenu.busId.equals(statusBundle.getString("BusId"))) {
				t = (TextView) mainMenu.findViewById(R.id.text);
				String[] CurrntBusInfo = (String[]) mainMenu.busInfoMap
						.get(mainMenu.busData.get("BusId"));
				// Only the status id is new; speed, angle, time, bits and address still come from
				// the last case 2 data.
				mainMenu.statusId = statusBundle.get("StatusId").toString();
				txt = CurrntBusInfo[2]
						+ "("
						+ mainMenu.statusNames.get(mainMenu.statusId) + ") 服务期限"
						+ CurrntBusInfo[25].split(" ")[0] + "<br />"
						+ mainMenu.busData.get("Speed").toString() + " KM/H " +

						GeoUtils.getDirection(Integer.parseInt(mainMenu.busData
								.get("Angle").toString())) + " "
						+ mainMenu.busData.get("Time").toString() + "<br />";
				StatusBitsChar = (byte[]) mainMenu.busData.get("StatusBits");
				LinesBitsChar = (byte[]) mainMenu.busData.get("LinesBits");
				if (CurrntBusInfo[27].equals("33")) {
					txt = txt
							+ "刹车:"
							+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
									: "<font color=\"red\">制动</font>")

							+ " 中控:"
							+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
									: "<font color=\"green\">上锁</font>")

							+ " 车门:"
							+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
									: "<font color=\"red\">开</font>")
							+ " 引擎:"
							+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
									: "<font color=\"red\">上锁</font>") + "<br />";
				} else if (CurrntBusInfo[27].equals("37")) {
					txt = txt
							+ "引擎:"
							+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
									: "<font color=\"red\">上锁</font>") + "<br />";
				}
				t.setText(Html.fromHtml(txt
						+ (mainMenu.busData.get("GAddress") == null
								|| mainMenu.busData.get("GAddress").equals("") ? mainMenu.busData
								.get("Address") : mainMenu.busData.get("GAddress"))));
				t.setTextSize(17);
				t.setLineSpacing(0f, 1.2f);

				lock_broadcast = new Intent();
				lock_broadcast.putExtra("msg", 2);
				lock_broadcast.putExtra("newBus", false);
				lock_broadcast.putExtra("BusId", CurrntBusInfo[1]);
				lock_broadcast.putExtra("BusNo", CurrntBusInfo[2] + "("
						+ mainMenu.statusNames.get(mainMenu.statusId) + ")");
				// Unlike case 2, Infos here always carries all four status items whatever the info
				// code, and no tabTag is sent.
				lock_broadcast.putExtra("Infos",
						mainMenu.busData.get("Speed").toString() + " KM/H " +

						GeoUtils.getDirection(Integer.parseInt(mainMenu.busData
								.get("Angle").toString())) + " "
								+ mainMenu.busData.get("Time").toString() + "<br />"
								+ "刹车:"
						+ (LinesBitsChar[0] == 0 ? "<font color=\"green\" >正常</font>"
								: "<font color=\"red\">制动</font>")

						+ " 中控:"
						+ (LinesBitsChar[1] == 0 ? "<font color=\"red\">解锁</font>"
								: "<font color=\"green\">上锁</font>")

						+ " 车门:"
						+ (LinesBitsChar[2] == 0 ? "<font color=\"green\">关</font>"
								: "<font color=\"red\">开</font>")
						+ " 引擎:"
						+ (StatusBitsChar[2] == 0 ? "<font color=\"green\">解锁</font>"
								: "<font color=\"red\">上锁</font>"));
				lock_broadcast.putExtra("Lat", mainMenu.busData.get("Lat")
						.toString());
				lock_broadcast.putExtra("Lon", mainMenu.busData.get("Lon")
						.toString());
				lock_broadcast.putExtra("GLat", mainMenu.busData.get("GLat")
						.toString());
				lock_broadcast.putExtra("GLon", mainMenu.busData.get("GLon")
						.toString());
				lock_broadcast.putExtra("Status", mainMenu.statusId);
				lock_broadcast.putExtra("Angle", mainMenu.busData.get("Angle")
						.toString());

				lock_broadcast.setAction("com.velvalio.broadcast.map");
				lock_broadcast.setPackage(mainMenu.getPackageName());
				mainMenu.sendBroadcast(lock_broadcast);
			}
			break;
		// Failure reply for a pending command: closes this handler's dialog and shows the failure
		// toast.
		case 33:
			progressDialog.dismiss();
			Toast.makeText(mainMenu, "信号弱，操作不成功，请稍后再试或联系客服400-555-0100。", Toast.LENGTH_LONG).show();
			break;
		}
		// Runs only after a branch finishes without throwing. Any exception in a branch skips this
		// call; the catch below prints it.
		super.handleMessage(msg);
		} catch(Exception e) {
			// The handler swallows every exception so one malformed message cannot stop later
			// messages from being handled.
			e.printStackTrace();
		}
	}
}
