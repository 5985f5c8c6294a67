/*
 * A short click on a command button does not run the command; it only shows a toast telling the
 * user to long-press for one second.
 */
package com.velvalio.androidgps;

import android.view.View;
import android.widget.Toast;

final class  CommandClickListener implements View.OnClickListener{
	private final int position;
	final MenuAdapter adapter;
	public CommandClickListener(MenuAdapter a,int p){
		adapter=a;
		position=p;
	}
	public void onClick(View v) {
		Toast.makeText(adapter.bluetooth.getApplicationContext(), "执行指令请长按1秒", Toast.LENGTH_SHORT).show();
	}	
}
