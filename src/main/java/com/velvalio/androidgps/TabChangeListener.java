/*
 * Runs on every tab switch in the Tabs activity. Choosing the alarm tab clears the unread count
 * and its red title. Choosing monitor or map before any bus is picked sends the user back to the
 * list. After that it broadcasts the current tab tag to the service, and a switch to the map also
 * pings the map.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

final class TabChangeListener implements TabHost.OnTabChangeListener {
	final MainTabsHandler handler;

    TabChangeListener(MainTabsHandler parent) {
    	handler = parent;
    }

    @Override
    public final void onTabChanged(String tabId) {
        if(tabId.equals("tab_alarm")) {
            handler.tabs.alarmCount = 0;
            TabWidget tabWidget = handler.tabs.tabHost.getTabWidget();
            TextView title = (TextView)tabWidget.getChildAt(tabWidget.getTabCount() - 1).findViewById(android.R.id.title);
            // White undoes the red set by MainTabsHandler case 8.
            title.setTextColor(Color.WHITE);
            title.setText("报警(" + handler.tabs.alarmCount + ")");
        }
        else if(handler.tabs.currentBusId == "") {
            // no bus chosen yet: monitor and map views need one, go back to the list
            if(tabId.equals("tab_monitor") || tabId.equals("tab_map")) {
                // The hint is skipped when there is at most one bus, but the redirect happens
                // either way.
                if(handler.tabs.buses.size() > 1) {
                    Toast.makeText(handler.tabs, "请选择监控车辆", Toast.LENGTH_SHORT).show();
                }

                // The redirect runs this method again for tab_list, so the service receives that
                // tag twice.
                handler.tabs.tabHost.setCurrentTabByTag("tab_list");
            }
        }

        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("msg", 99);
        // The tag is read after any redirect, so the service is told tab_list, not the tab that
        // was tapped.
        serviceIntent.putExtra("tabTag", handler.tabs.tabHost.getCurrentTabTag());
        serviceIntent.setAction("com.velvalio.broadcast.service");
        handler.tabs.sendBroadcast(serviceIntent);
        // Tests tabId, the tapped tab, so the map broadcast still goes out when the switch to the
        // map was redirected.
        if(tabId.equals("tab_map")) {
            Intent mapIntent = new Intent();
            mapIntent.putExtra("msg", 99);
            mapIntent.setAction("com.velvalio.broadcast.map");
            handler.tabs.sendBroadcast(mapIntent);
        }
    }
}
