/*
 * Handles messages for the Tabs activity and chooses the UI work by message.what. Case 1 sets up
 * the screen: a progress dialog, data from the GPSData application, the tabs, the tab listener,
 * the GPSService binding and the change-password dialog. Later cases rely on that setup because
 * they use tabHost, progressDialog and changePasswordDialog. Cases 2, 5 and 7 re-send message
 * bundles as broadcasts, cases 3 and 4 choose the bus to monitor and pass its id to the service,
 * and case 8 raises an alarm notification. Cases -2, -1, 6 and 33 close the progress dialog, some
 * with a follow-up.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

final class MainTabsHandler extends Handler {
	
	/**
	 * The activity whose fields the cases read and replace; the handler itself keeps no other
	 * state.
	 */
	final Tabs tabs;

    MainTabsHandler(final Tabs parent) {
    	tabs = parent;
    }

    /**
     * The application object is fetched before the switch for every message, although only cases
     * 1, 3 and 5 read it.
     */
    @Override
    public final void handleMessage(Message message) {
        // Any exception in any step is caught and printed, so a failure leaves the UI part-way
        // through that step.
        try {
            GPSData app = ((GPSData) tabs.getApplication());
            switch(message.what) {
                // Closes the progress dialog and shows the bundle's "data" string as a long toast,
                // with nothing reopened.
                case -2: {
                    tabs.progressDialog.dismiss();
                    Bundle data = message.getData();
                    String text = data.getString("data");
                    Toast.makeText(tabs, text, Toast.LENGTH_LONG).show();
                    return;
                }
                // Like -2, but it reopens the change-password dialog before the toast so the user
                // can edit the fields again. PasswordChangeClickListener sends this for empty or
                // mismatched input.
                case -1: {
                    tabs.progressDialog.dismiss();
                    tabs.changePasswordDialog.show();
                    Bundle data = message.getData();
                    String text = data.getString("data");
                    Toast.makeText(tabs, text, Toast.LENGTH_LONG).show();
                    return;
                }
                case 1: {
                    // A fresh progress dialog goes into the shared field. Cases 3, 6, 33, -1 and
                    // -2 later dismiss whichever instance the field holds at that time.
                    tabs.progressDialog = new ProgressDialog(tabs);
                    tabs.progressDialog.setTitle("超前监控");
                    tabs.progressDialog.setIndeterminate(true);
                    tabs.progressDialog.setMessage("正在初始化，请稍等...");
                    tabs.progressDialog.show();
                    // Copies the references to the vehicle map, company list and state map onto
                    // the activity, where TabChangeListener reads buses.size().
                    tabs.buses = app.getVehicleDataMap();
                    tabs.companies = app.getBusList();
                    tabs.statuses = app.getStateMap();
                    tabs.tabHost = tabs.getTabHost();
                    // The list tab is only added outside single-vehicle mode and always goes
                    // first, so the alarm tab is always last. Case 8 and TabChangeListener depend
                    // on that when they take the last tab's title.
                    if(!app.isSingleVehicle()) {
                        tabs.tabHost.addTab(tabs.tabHost.newTabSpec("tab_list").setIndicator("车辆列表", tabs.getResources().getDrawable(R.drawable.tab_catalog)).setContent(new Intent(tabs, CompanyList.class)));
                    }

                    tabs.tabHost.addTab(tabs.tabHost.newTabSpec("tab_monitor").setIndicator("车辆监控", tabs.getResources().getDrawable(R.drawable.tab_monitor)).setContent(new Intent(tabs, MainMenu.class)));
                    tabs.tabHost.addTab(tabs.tabHost.newTabSpec("tab_map").setIndicator("地图监控", tabs.getResources().getDrawable(R.drawable.tab_map)).setContent(new Intent(tabs, ABCMap.class)));
                    tabs.tabHost.addTab(tabs.tabHost.newTabSpec("tab_alarm").setIndicator("报警", tabs.getResources().getDrawable(R.drawable.tab_alarm)).setContent(new Intent(tabs, AlarmList.class)));
                    tabs.tabHost.setOnTabChangedListener(new TabChangeListener(this));
                    final Intent serviceIntent = new Intent(tabs, GPSService.class);
                    // Connects to GPSService through tabs.serviceConnection; busSender is used in
                    // cases 3 and 4 and may not be set until that connection completes, which then
                    // sends currentBusId itself.
                    tabs.bindService(serviceIntent, tabs.serviceConnection, Context.BIND_AUTO_CREATE);
                    // The changepwd layout is inflated once and shared with
                    // PasswordChangeClickListener, which reads its three EditTexts. The dialog is
                    // only created here; case -1 shows it.
                    final View view = LayoutInflater.from(tabs).inflate(R.layout.changepwd, null);
                    tabs.changePasswordDialog = new AlertDialog.Builder(tabs).setTitle("修改密码").setView(view).setPositiveButton("确定", new PasswordChangeClickListener(this, view)).setNegativeButton("取消", new OptionsClickListener(this)).create();
                    return;
                }
                case 2: {
                    // Re-sends the message's whole bundle unchanged as a businfo broadcast.
                    final Intent intent = new Intent();
                    final Bundle data = message.getData();
                    intent.putExtras(data);
                    intent.setAction("com.velvalio.broadcast.businfo");
                    tabs.sendBroadcast(intent);
                    return;
                }
                case 3: {
                    // Each switch fires TabChangeListener, so the alarm count is reset to 0. While
                    // currentBusId is still the empty string, the switch to the map is redirected
                    // to tab_list.
                    tabs.tabHost.setCurrentTabByTag("tab_alarm");
                    tabs.tabHost.setCurrentTabByTag("tab_map");
                    tabs.progressDialog.dismiss();
                    // Single-vehicle mode shows the monitor tab and requests the app's selected
                    // bus if it is not already current. Otherwise the user lands on the list to
                    // pick a bus.
                    if(app.isSingleVehicle()) {
                        tabs.tabHost.setCurrentTabByTag("tab_monitor");
                        tabs.progressDialog = new ProgressDialog(tabs);
                        final String busId = app.getSelectedBusId();
                        // Example: if currentBusId is "12" and the selected bus is "12", nothing
                        // is requested and the new dialog stays hidden. If the selected bus is
                        // "15", "15" is stored, the dialog shows and the id is sent.
                        if(tabs.currentBusId == "" || !tabs.currentBusId.equals(busId)) {
                            tabs.currentBusId = busId;
                            tabs.progressDialog.setTitle("实时监控");
                            tabs.progressDialog.setIndeterminate(true);
                            tabs.progressDialog.setMessage("正在请求...");
                            tabs.progressDialog.show();
                            // currentBusId is set before this send, so a repeated case 3 or 4 for
                            // the same bus does not request again, even when busSender was still
                            // null.
                            if(tabs.busSender != null) tabs.busSender.sendBusId(busId);
                            return;
                        }
                    }
                    else {
                        tabs.tabHost.setCurrentTabByTag("tab_list");
                    }
                    return;
                }
                case 4: {
                    tabs.progressDialog = new ProgressDialog(tabs);
                    // The chosen bus arrives under BusId. If the key is missing, toString throws,
                    // and the catch below skips the whole case.
                    String busId = message.getData().get("BusId").toString();
                    // A different bus switches to monitor, shows the dialog and sends the id.
                    // Example: with current "7" and a message carrying "9", "9" is stored and
                    // sent.
                    if(tabs.currentBusId == "" || !tabs.currentBusId.equals(busId)) {
                        tabs.currentBusId = busId;
                        tabs.tabHost.setCurrentTabByTag("tab_monitor");
                        tabs.progressDialog.setTitle("实时监控");
                        tabs.progressDialog.setIndeterminate(true);
                        tabs.progressDialog.setMessage("正在请求...");
                        tabs.progressDialog.show();
                        if(tabs.busSender != null) tabs.busSender.sendBusId(busId);
                        return;
                    }

                    // Reached only when busId is already current, so the monitor tab is shown with
                    // no new request and the fresh dialog is never shown.
                    if(tabs.currentBusId.equals(busId)) {
                        tabs.tabHost.setCurrentTabByTag("tab_monitor");
                    }

                    return;
                }
                case 5: {
                    // Status updates: outside single-vehicle mode, every one goes out as a status
                    // broadcast.
                    Intent intent = new Intent();
                    Bundle data = message.getData();
                    intent.putExtras(data);
                    if(!app.isSingleVehicle()) {
                        intent.setAction("com.velvalio.broadcast.status");
                        tabs.sendBroadcast(intent);
                    }

                    // Status is a nested bundle holding BusId and StatusId. A missing key makes
                    // toString throw, and the catch drops the message.
                    Bundle status = ((Bundle)data.get("Status"));
                    String busId = status.get("BusId").toString();
                    if(tabs.currentBusId.equals(busId)) {
                        String statusId = status.get("StatusId").toString();
                        // For the monitored bus, only StatusId "81" is also sent as businfo,
                        // reusing the same intent with only its action changed. Example: a
                        // matching bus with "81" gives a businfo broadcast, while "80" gives none.
                        if(!statusId.equals("81")) {
                            return;
                        }

                        intent.setAction("com.velvalio.broadcast.businfo");
                        tabs.sendBroadcast(intent);
                    }

                    return;
                }
                case 6: {
                    // Only closes whichever progress dialog the field holds, from case 1, 3 or 4
                    // or from the password change.
                    tabs.progressDialog.dismiss();
                    return;
                }
                case 7: {
                    // Re-sends the alarm data unchanged as an alarm broadcast.
                    Intent intent = new Intent();
                    Bundle data = message.getData();
                    intent.putExtras(data);
                    intent.setAction("com.velvalio.broadcast.alarm");
                    tabs.sendBroadcast(intent);
                    return;
                }
                case 8: {
                    String busNo = message.getData().getString("BusNo");
                    String statusName = message.getData().getString("StatusName");
                    String alarmName = message.getData().getString("AlarmName");
                    // The count grows with each alarm until the alarm tab is selected, where
                    // TabChangeListener sets it back to 0.
                    ++tabs.alarmCount;
                    // the alarm tab is the last one; show the unread count in red
                    TabWidget tabWidget = tabs.tabHost.getTabWidget();
                    TextView title = (TextView)tabWidget.getChildAt(tabWidget.getTabCount() - 1).findViewById(android.R.id.title);
                    title.setTextColor(Color.RED);
                    title.setText("\u62A5\u8B66(" + tabs.alarmCount + ")");
                    tabs.notificationManager = (NotificationManager)tabs.getSystemService("notification");
                    tabs.notifyIntent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putInt("type", 1);
                    tabs.notifyIntent.putExtras(extras);
                    tabs.notifyIntent.setClass(tabs, Notify.class);
                    // A time-based action makes each intent differ from earlier ones. getActivity
                    // with flags 0 therefore builds a new PendingIntent instead of matching an
                    // existing one.
                    tabs.notifyIntent.setAction(String.valueOf(System.currentTimeMillis()));
                    tabs.pendingIntent = PendingIntent.getActivity(tabs, 0, tabs.notifyIntent, 0);
                    tabs.notification = new Notification();
                    tabs.notification.icon = R.drawable.icon;
                    tabs.notification.tickerText = new StringBuilder(String.valueOf(busNo)).append("(").append(statusName).append(")  ").append(alarmName).toString();
                    // DEFAULT_ALL turns on the default sound, vibration and lights.
                    tabs.notification.defaults |= Notification.DEFAULT_ALL;
                    tabs.notification.flags |= 0x8000010;
                    tabs.notification.setLatestEventInfo(tabs, new StringBuilder(String.valueOf(busNo)).append("(").append(statusName).append(")  ").append(alarmName).toString(), "", tabs.pendingIntent);
                    // notificationId is incremented after use, so each alarm posts its own
                    // notification instead of replacing the previous one.
                    tabs.notificationManager.notify(tabs.notificationId++, tabs.notification);
                    return;
                }
                // Closes the progress dialog and shows a fixed toast text.
                case 33: {
                    tabs.progressDialog.dismiss();
                    Toast.makeText(tabs, "操作失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                default: {
                    return;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
